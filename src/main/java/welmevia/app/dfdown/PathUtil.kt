/*
 * A standalone entry point that checks how Path formats and compares, then streams one URL into a
 * local file and fails if the file does not exist afterwards.
 */
@file:JvmName("PathKt")

package welmevia.app.dfdown

import java.io.File
import java.io.FileOutputStream
import java.net.URL

fun main(vararg arg: String) {


    val a = Path(null, "a")
    val b0 = Path(parent = a, name = "b")
    val b1 = Path(parent = a, name = "b")
    assertEquals(":a", a.toString())
    assertEquals(":a:b", b0.toString())
    // These are distinct objects, but they are equal because the data class compares parent and
    // name through the whole chain.
    assertEquals(b0, b1)


    val url = URL("https://downloads.example/sampleuser/3/27-2016010522/15_0002-0ef625a0b43f11e5aa0f1e19e45a27ea.jpg?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=1452637023&Signature=YOUR_SIGNATURE")
    val file = File("/Users/sampleuser/Desktop/M15B/S1/0002.jpg")
    val buffer = ByteArray(1024)

    // Passing false truncates any existing file instead of appending to it.
    FileOutputStream(file, false).use { out ->
        val conn = url.openConnection()
        val input = conn.getInputStream()
        try {
            while (true) {
                val byteLen = input.read(buffer)
                // read returns -1 only at the end of the stream, which ends the copy loop.
                if (byteLen < 0) {
                    break
                }
                out.write(buffer, 0, byteLen)
            }
        } finally {
            input.close()
        }
    }

    if (!file.exists()) {
        throw Exception("File Missing")
    }


}

fun <T> assertEquals(left: T, right: T) {
    // Fails by throwing, so the first mismatch stops main.
    if (left != right) throw IllegalArgumentException("$left != $right")
}
