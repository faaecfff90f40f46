package app.metadata

/**
 * Names which value of the app's context a library-version component reports: 13 the target SDK, 14 the
 * minimum SDK, 15 the device form factor, any other kind the installer package.
 */
class VersionExtractor(val kind: Int)
