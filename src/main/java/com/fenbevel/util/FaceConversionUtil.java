/*
 * Loads the emoji table from the asset file emoji into one shared instance and turns text codes
 * into inline images. getFileText parses lines of name and code, keeps only names that are fields
 * of R.drawable, maps each code to its name, and cuts the list into pages of pageSize with a
 * delete entry appended to each. getExpressionString puts an ImageSpan over every bracketed code
 * found in the table. addFace covers a whole code string with one span. Both span paths decode the
 * drawable and scale it to 20dp square.
 */
package com.fenbevel.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.fenbevel.model.ChatEmoji;
import com.fenbevel.xcapp.R;

/**
 * 表情转换工具（单例）：读取 assets/emoji 表情表（每行 "exp_N,[名称]"），
 * 把文字中的 [名称] 代码换成对应图片。
 */
public class FaceConversionUtil {

	/** 每页表情个数（另加一个删除键） */
	public static final int pageSize = 20;

	private static FaceConversionUtil mFaceConversionUtil;

	/** 表情代码 -> 图片名 */
	private HashMap<String, String> emojiMap = new HashMap<String, String>();

	/** 全部表情 */
	private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();

	/** 分页后的表情，每页末尾是删除键 */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	/**
	 * Matches a bracket pair with no brackets inside it, so in "[[a]" only "[a]" matches.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private FaceConversionUtil() {
	}

	/**
	 * Created on first call and reused afterwards, so the table and pages loaded once are shared
	 * by every caller.
	 */
	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 读取表情表，只读一次。
	 */
	public synchronized void getFileText(Context context) {
		// A non-empty list marks the table as loaded; if the asset gave no usable line, each call
		// reads the file again and still produces no pages.
		if (!emojis.isEmpty()) {
			return;
		}
		List<ChatEmoji> list = new ArrayList<ChatEmoji>();
		try {
			InputStream in = context.getResources().getAssets().open("emoji");
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] text = line.trim().split(",");
				// Lines without a comma are skipped, and only the first two comma-separated fields
				// are used.
				if (text.length < 2) {
					continue;
				}
				int resId = getDrawableId(text[0]);
				// Names without a matching R.drawable field are dropped, so neither the pages nor
				// the code map refer to missing images.
				if (resId == 0) {
					continue;
				}
				ChatEmoji emoji = new ChatEmoji();
				emoji.setId(resId);
				emoji.setCharacter(text[1]);
				emoji.setFaceName(text[0]);
				list.add(emoji);
				emojiMap.put(text[1], text[0]);
			}
			br.close();
		} catch (Exception e) {
			Log.e("FaceConversionUtil", "读取表情失败", e);
		}
		// Added after the read, so if reading fails midway the lines parsed before the failure are
		// still kept.
		emojis.addAll(list);
		// Rounds up: 45 emojis with pageSize 20 give 3 pages of 20, 20 and 5, each followed by the
		// delete key.
		int pageCount = (int) Math.ceil(emojis.size() / (double) pageSize);
		for (int i = 0; i < pageCount; i++) {
			emojiLists.add(getData(i));
		}
	}

	/** 某一页的表情，末尾加删除键 */
	private List<ChatEmoji> getData(int page) {
		int start = page * pageSize;
		int end = Math.min(start + pageSize, emojis.size());
		// Copies the sublist, so appending the delete key leaves emojis unchanged.
		List<ChatEmoji> list = new ArrayList<ChatEmoji>(emojis.subList(start, end));
		ChatEmoji del = new ChatEmoji();
		del.setId(R.drawable.exp_del);
		del.setCharacter("");
		del.setFaceName("exp_del");
		list.add(del);
		return list;
	}

	/**
	 * 把文字中的表情代码换成图片。
	 */
	public SpannableString getExpressionString(Context context, String str) {
		if (str == null) {
			str = "";
		}
		// Loads the table on demand, so callers need no separate setup before converting text.
		getFileText(context);
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = FACE_PATTERN.matcher(str);
		while (matcher.find()) {
			String key = matcher.group();
			String faceName = emojiMap.get(key);
			// Bracketed text that is not in the table stays as plain text.
			if (faceName == null) {
				continue;
			}
			ImageSpan span = getImageSpan(context, getDrawableId(faceName));
			if (span != null) {
				spannableString.setSpan(span, matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 生成带图片的表情代码，供输入框追加。
	 */
	public SpannableString addFace(Context context, int imgId, String spannableString) {
		SpannableString spannable = new SpannableString(spannableString);
		ImageSpan span = getImageSpan(context, imgId);
		// The span is set only over a non-empty string; otherwise the text comes back without an
		// image.
		if (span != null && spannableString.length() > 0) {
			spannable.setSpan(span, 0, spannableString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	private ImageSpan getImageSpan(Context context, int resId) {
		if (resId == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) {
			return null;
		}
		// Every image is scaled to 20dp square whatever its source size, for example 40px on a
		// density of 2.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
		return new ImageSpan(context, bitmap);
	}

	/** 图片名对应的 R.drawable 值，没有则为 0 */
	private int getDrawableId(String name) {
		try {
			// Reads the name as a static int field of R.drawable by reflection; any failure, such
			// as no such field, yields 0, which callers treat as missing.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
