package com.garteno.apparatus.utils;

import android.text.Spanned;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Styled text of an HTML fragment; the attributes of the fragment's last img tag are left in map
 * for the caller to read right after the call.
 */
public class Html {
	public static HashMap<String, String> map = new HashMap<String, String>();

	private static final Pattern IMG = Pattern.compile("<img\\s([^>]*)>?",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern
			.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String source) {
		HashMap<String, String> attrs = new HashMap<String, String>();
		Matcher img = IMG.matcher(source);
		while (img.find()) {
			attrs.clear();
			Matcher attr = ATTR.matcher(img.group(1));
			while (attr.find()) {
				String value = attr.group(2) != null ? attr.group(2)
						: attr.group(3) != null ? attr.group(3) : attr.group(4);
				attrs.put(attr.group(1).toLowerCase(), value);
			}
		}
		map = attrs;
		return android.text.Html.fromHtml(source);
	}
}
