/*
 * Builds the menu item list from a bundled XML resource and fills the shared OEMConfig singleton
 * with fixed defaults. parseDemosXml wires SAX listeners onto a RootElement. The image, title and
 * id text handlers write into one reused map, and the item end handler copies that map into the
 * result list, keeping only ids that UIUtility's function items allow. parseConfigXml reads no
 * XML: it resets the singleton's demo list and settings and installs a default favorite group
 * named from resources.
 */
package com.mm.android.direct.gdmsspad.utility;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.mm.android.direct.gdmsspad.R;
import com.mm.android.direct.gdmsspad.config.OEMConfig;
import com.mm.db.Device;
import com.mm.db.FavoriteView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseXmlUtils {
	/**
	 * Static holders filled by parseConfigXml; they point at the same objects handed to OEMConfig.
	 */
	private static OEMConfig oemConfig = null;
	private static List<Device> demos = null;
	private static Device demo = null;
	private static FavoriteView defaultGroup = null;
	private static String[] mFunctionItems = null;

	public static List<Map<String, Object>> parseDemosXml(final Context context) {
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// One map is reused for every item and the child listeners overwrite its keys, so the end
		// listener must copy it before adding, or every list entry would be the same object.
		final Map<String, Object> currentItem = new HashMap<String, Object>();
		final String[] functionItems = UIUtility.getFunctionItems(context);
		RootElement root = new RootElement("items");
		Element item = root.getChild("item");
		item.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// With no function item list every item is kept. Otherwise an item is kept only if
				// its id, compared as a string, appears in the array; id 3 survives only if "3" is
				// present.
				if (functionItems == null) {
					items.add(new HashMap<String, Object>(currentItem));
				} else {
					boolean isFind = false;
					for (int i = 0; i < functionItems.length; i++) {
						if (functionItems[i].equals(currentItem.get("id")
								.toString())) {
							isFind = true;
							break;
						}
					}
					if (isFind) {
						items.add(new HashMap<String, Object>(currentItem));
					}
				}
			}
		});
		item.getChild("image").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// With a null type argument the element text must name the resource in
						// full (e.g. "drawable/name"); getIdentifier returns 0 when nothing
						// matches.
						int resId = context.getResources().getIdentifier(body,
								null, context.getPackageName());

						currentItem.put("image", resId);
					}
				});

		item.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						int resId = context.getResources().getIdentifier(body,
								null, context.getPackageName());

						String str = context.getString(resId);
						currentItem.put("title", str);

					}
				});

		item.getChild("id").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// The id is stored as an Integer, which is why the filter compares it via
						// toString(). Non-numeric text makes parseInt throw, which ends the parse
						// with a RuntimeException.
						currentItem.put("id", Integer.parseInt(body));
					}
				});

		InputStream in = null;
		// Any parse or I/O failure is rethrown unchecked, and the finally block still closes the
		// stream, ignoring errors from close.
		try {
			in = context.getResources().openRawResource(R.raw.menu_listitems);
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		return items;
	}

	public static void parseConfigXml(Context context) {

		// Each call overwrites the singleton's settings. demos is a fresh empty list, so any
		// earlier demo devices are dropped.
		oemConfig = OEMConfig.instance();
		demos = new ArrayList<Device>();
		oemConfig.setDemoDevices(demos);
		oemConfig.setOemString("none");
		oemConfig.setIsSkipCheckPirate("true");
		oemConfig.setSender_ID("YOUR_GCM_SENDER_ID");
		oemConfig.setApiKey("YOUR_GOOGLE_API_KEY");
		oemConfig.setIdentifier("DH");
		oemConfig.setIsIdentifier("false");
		oemConfig.setIsBaseVersion("false");
		oemConfig.setHasDahuaDDNS("false");
		oemConfig.setIsNeedSimulatePush("false");
		oemConfig.setEnableFlurry("false");
		if("Lite".equals("Plus")) {
			oemConfig.setFlurryKey("YOUR_FLURRY_KEY_LITE");
		}else if("Plus".equals("Plus")) {
			oemConfig.setFlurryKey("YOUR_FLURRY_KEY_PLUS");
		}
		// The default favorite group gets its localized name from resources and view type 0.
		defaultGroup = new FavoriteView();
		defaultGroup.setName(context.getResources().getString(
				R.string.default_favorite));
		defaultGroup.setViewType(0);

		oemConfig.setDefaultGroup(defaultGroup);

	}
}
