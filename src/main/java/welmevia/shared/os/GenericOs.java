/*
 * Os used when the platform is neither Windows nor Mac or when loading the platform class fails;
 * it reports neither platform and every action returns false.
 */
package welmevia.shared.os;

public class GenericOs extends Os {
    @Override
    public boolean isWindows() {
        return false;
    }

    @Override
    public boolean isMac() {
        return false;
    }

    @Override
    public boolean openFile(String path) {
        return false;
    }

    @Override
    public boolean setIconBadge(String badge) {
        return false;
    }

    @Override
    public boolean bounceIcon(boolean bounce) {
        return false;
    }

    @Override
    public boolean registerOpenUriHandler(OpenUriHandler handler) {
        return false;
    }
}
