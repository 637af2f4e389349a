package com.allemex.data.xml;

import com.allemex.domain.AppTheme;
import com.allemex.domain.ThemeContent;

import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Reads the app theme document: &lt;appTheme&gt; holding one &lt;theme&gt; of the theme list's
 * form.
 */
public class XmlAppTheme extends XmlThemeContentList {
	public final static String XML_ROOT = "appTheme";

	public XmlAppTheme() {
		super(XML_ROOT);
	}

	/** The theme content stays null when the document holds no theme. */
	public AppTheme getApplicationTheme(Document xmlDoc) {
		// The themes are read as direct children of the appTheme root.
		Vector<ThemeContent> themes = getThemeListConfig(xmlDoc).getThemes();
		AppTheme appTheme = new AppTheme();
		if (!themes.isEmpty()) {
			// Only the first theme is used; any later ones are ignored.
			appTheme.setThemeContent(themes.firstElement());
		}
		return appTheme;
	}
}
