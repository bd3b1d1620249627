/*
 * Rewrites every opening tag of one name: if the tag carries the chosen attribute, the tag is
 * replaced by that attribute's value between two markers. Matching is done with regular
 * expressions, not an HTML parser.
 */
package com.fenbevel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Html处理
 */
public class HtmlRegexpUtil {

	/**
	 * 把str中的每个 &lt;beforeTag ... tagAttrib="值" ...&gt; 标签替换为 startTag + 值 + endTag。
	 * 例：replaceHtmlTag("a&lt;img src=\"x.jpg\"/&gt;b", "img", "src", "-#-", "-#-") 得到 "a-#-x.jpg-#-b"。
	 * 没有该属性的标签保持不变。
	 */
	public static String replaceHtmlTag(String str, String beforeTag, String tagAttrib,
			String startTag, String endTag) {
		if (str == null)
			return "";
		// Names are quoted, so they match literally and ignore case; the \b keeps a tag name such
		// as img from matching inside a longer name like imgx.
		Pattern patternForTag = Pattern.compile("<\\s*" + Pattern.quote(beforeTag)
				+ "\\b[^>]*>", Pattern.CASE_INSENSITIVE);
		Pattern patternForAttrib = Pattern.compile("\\b" + Pattern.quote(tagAttrib)
				+ "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);
		Matcher matcherForTag = patternForTag.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcherForTag.find()) {
			String tag = matcherForTag.group();
			Matcher matcherForAttrib = patternForAttrib.matcher(tag);
			String replacement = tag;
			if (matcherForAttrib.find()) {
				String value = matcherForAttrib.group(1);
				if (value == null)
					value = matcherForAttrib.group(2);
				if (value == null)
					value = matcherForAttrib.group(3);
				replacement = startTag + value + endTag;
			}
			// quoteReplacement stops $ and backslashes in the value from being read as group
			// references.
			matcherForTag.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcherForTag.appendTail(sb);
		return sb.toString();
	}
}
