package unnamed;

/**
 * Command for adding/updating entries in playlist.
 */
public final class UpdateHandler implements CommandHandler {

	/**
	 * Controller instance.
	 */
	private MidletController controller;

	/**
	 * Constructor.
	 * @param c controller instance.
	 */
	public UpdateHandler(MidletController c) {
		controller = c;
	}

	/**
	 * @param url location to check.
	 * @return <code>true</code> if the location ends with ".mp3".
	 */
	public final boolean accepts(String url) {
		return url.toLowerCase().endsWith(".mp3");
	}

	/**
	 * User input handler for file download form.
	 * @param title entry title.
	 * @param url stream location; saved only if it is a valid URL.
	 */
	public final void handle(String title, String url) {
		LocaleStrings strings = controller.getStrings();

		if (isValidUrl(url)) {
			// Only a newly added station is reported. When addStationIfNew returns false, no
			// message is shown.
			if (controller.addStationIfNew(new Station(url, title)))
				controller.showInfo(
					title+" "+strings.getString("Saved_in_playlist"),
					null
				);
		} else {
			controller.showError(
				strings.getString("Invalid_URL"),
				null
			);
		}
	}

	private static final boolean isValidUrl(String url) {
		if (null == url || "".equals(url) || !url.toLowerCase().startsWith("http://")
				|| -1 != url.indexOf("\n") || 255 <= url.length()) {
			return false;
		}

		return true;
	}

}
