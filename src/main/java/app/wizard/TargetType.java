/*
 * Setup targets the wizard can pair with. Each constant carries five Android resource IDs: icon,
 * title, additional-info text, instructions text and install URL. PairAddinFragment reads the
 * instructions and URL IDs of the chosen target, and the getters return the stored IDs unchanged.
 */
package app.wizard;

import com.milerio.android.bluescanner.office.R;

public enum TargetType {

	STAND_ALONE(
			R.drawable.ic_target_standalone_100dp,
			R.string.fragment_wizard__target__standalone,
			R.string.fragment_wizard__target__standalone_tvAdditionalInfo_text,
			R.string.fragment_wizard__target__office_addon_tvInstructions_text,
			R.string.fragment_wizard__target__office_addon_btInstall_url),

	/**
	 * Default target set by WizardState's activity constructor.
	 */
	MICROSOFT_OFFICE(
			R.drawable.ic_target_office_addon_100dp,
			R.string.fragment_wizard__target__office_addon,
			R.string.fragment_wizard__target__office_addon_tvAdditionalInfo_text,
			R.string.fragment_wizard__target__office_addon_tvInstructions_text,
			R.string.fragment_wizard__target__office_addon_btInstall_url),

	/**
	 * Has no instructions or URL resource: both of those slots hold 0, which Android never assigns
	 * as a resource ID.
	 */
	GOOGLE_SHEETS_DRIVE(
			R.drawable.ic_target_google_sheets_drive_100dp,
			R.string.fragment_wizard__target__google_sheets_drive,
			R.string.fragment_wizard__target__google_sheets_drive_tvAdditionalInfo_text,
			0,
			0),

	GOOGLE_SHEETS_ADDON(
			R.drawable.ic_target_google_sheets_addon_100dp,
			R.string.fragment_wizard__target__google_sheets_addon,
			R.string.fragment_wizard__target__google_sheets_addon_tvAdditionalInfo_text,
			R.string.fragment_wizard__target__google_sheets_addon_tvInstructions_text,
			R.string.fragment_wizard__target__google_sheets_addon_btInstall_url),

	GOOGLE_CHROME_ADDON(
			R.drawable.ic_target_google_chrome_addon_100dp,
			R.string.fragment_wizard__target__google_chrome_addon,
			R.string.fragment_wizard__target__google_chrome_addon_tvAdditionalInfo_text,
			R.string.fragment_wizard__target__google_chrome_addon_tvInstructions_text,
			R.string.fragment_wizard__target__google_chrome_addon_btInstall_url),

	DATABASE_CONNECTOR(
			R.drawable.ic_target_database_connector_100dp,
			R.string.fragment_wizard__target__database_connector,
			R.string.fragment_wizard__target__database_connector_tvAdditionalInfo_text,
			R.string.fragment_wizard__target__database_connector_tvInstructions_text,
			R.string.fragment_wizard__target__database_connector_btInstall_url),

	DESKTOP_APP(
			R.drawable.ic_target_desktop_app_100dp,
			R.string.fragment_wizard__target__desktop_apps,
			R.string.fragment_wizard__target__desktop_apps_tvAdditionalInfo_text,
			R.string.fragment_wizard__target__desktop_apps_tvInstructions_text,
			R.string.fragment_wizard__target__desktop_apps_btInstall_url),

	/**
	 * Only icon and title are set; the info, instructions and URL slots all hold 0.
	 */
	CUSTOM(
			R.drawable.ic_more_horiz_100,
			R.string.fragment_wizard__target__custom,
			0,
			0,
			0);

	private final int m_nResIdAdditionalInfo;
	private final int m_nResIdInstructions;
	private final int m_nResIdIcon;
	private final int m_nResIdTitle;
	private final int m_nResIdUrl;

	/**
	 * Constants pass their arguments in the order icon, title, additional info, instructions, URL.
	 * This differs from the field declaration order above, and the values are assigned by
	 * parameter name.
	 */
	TargetType(final int nResIdIcon,
	           final int nResIdTitle,
	           final int nResIdAdditionalInfo,
	           final int nResIdInstructions,
	           final int nResIdUrl) {
		this.m_nResIdIcon = nResIdIcon;
		this.m_nResIdTitle = nResIdTitle;
		this.m_nResIdAdditionalInfo = nResIdAdditionalInfo;
		this.m_nResIdInstructions = nResIdInstructions;
		this.m_nResIdUrl = nResIdUrl;
	}

	/**
	 * The getters return raw resource IDs, including 0 where a constant has no such resource;
	 * turning them into strings, for example with getString, is up to callers.
	 */
	public final int getAdditionalInfoResId() {
		return this.m_nResIdAdditionalInfo;
	}

	public final int getIconResId() {
		return this.m_nResIdIcon;
	}

	public final int getInstructionsResId() {
		return this.m_nResIdInstructions;
	}

	public final int getTitleResId() {
		return this.m_nResIdTitle;
	}

	public final int getUrlResId() {
		return this.m_nResIdUrl;
	}
}
