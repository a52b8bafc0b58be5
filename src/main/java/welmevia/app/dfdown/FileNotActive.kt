package welmevia.app.dfdown

// Occurs when a file has been archived in Coldstorage
class FileNotActive : FileFatalException("Unable to download, File in Cold Storage")
