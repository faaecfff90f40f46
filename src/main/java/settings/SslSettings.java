package settings;

/**
 * The state of the MOAS licensing of the app (kind 0): the application, which of the licence and
 * activation files are used, their storages and the last licence record read.
 */
public final class SslSettings {

    public final int kind;

    public Object application;
    public boolean licenseEnabled;
    public boolean activationEnabled;
    public Object licenseFile;
    public Object activationFile;
    public Object record;

    public SslSettings(int kind) {
        this.kind = kind;
    }
}
