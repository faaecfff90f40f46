package app.prefs;

/**
 * Preference information.
 */
public final class TypedName {

	/**
	 * Both fields are final, so a TypedName cannot change after construction.
	 */
	public final DataType type;
	public final String name;

	/**
	 * Ctor.
	 * @param type data type.
	 * @param name preference key.
	 */
	public TypedName(final DataType type, final String name) {
		this.type = type;
		this.name = name;
	}

}
