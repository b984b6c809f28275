package nl.galrelor.folderbeandroid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
