package com.mm.android.direct.gdmsspad.help;

/**
 * One entry of the help list (raw/help_listitems): id, title string and the html page to show.
 */
public class HelpItem {

	public String id;

	public int titleID;

	public String helpFileName;

	public HelpItem copyObj() {
		HelpItem item = new HelpItem();
		item.id = id;
		item.titleID = titleID;
		item.helpFileName = helpFileName;
		return item;
	}
}
