package com.fenbevel.xcapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenbevel.adapter.LoadItemListAdapter;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.TopicDetailDto;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The downloaded episodes of one topic (extra "id"), read from the topic's topiclist entries in
 * Load.xml under PubUrl.BasePath. An episode plays from its cached file, and deleting it removes
 * the entry and the file.
 */
public class LoadItemList extends Activity {
	static String TAG = "Main";
	String topicId;
	String topicImg = "";
	private List<TopicDetailDto> menuList;
	private LoadItemListAdapter menuadapter;
	private ListView menuListView;
	ImageButton PlayButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loaditemlist);
		xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root), this);
		topicId = getIntent().getExtras().getString("id");
		menuListView = (ListView) findViewById(R.id.loaditem_pullrefresh);
		PlayButton = (ImageButton) findViewById(R.id.PlayButton);
		findViewById(R.id.GoBackButton).setOnClickListener(new ClickListener());
		PlayButton.setOnClickListener(new ClickListener());
		GetLocalTopic();
		menuadapter = new LoadItemListAdapter(this, menuList);
		menuadapter.SetPlayListener(new ClickListener());
		menuadapter.SetLoadListener(new ClickListener());
		menuListView.setAdapter(menuadapter);
	}

	/**
	 * Reads the topic's header and its downloaded items from Load.xml; with no file or no such
	 * topic the list stays empty.
	 */
	private void GetLocalTopic() {
		menuList = new ArrayList<TopicDetailDto>();
		File file = new File(PubUrl.BasePath + "Load.xml");
		if (!file.exists()) return;
		Element parent = XmlUtils.getRootElementFromFile(file);
		Element topicElement = XmlUtils.getElement(parent, "topic", "id", topicId);
		if (topicElement == null) return;
		topicImg = topicElement.getAttribute("img");
		((TextView) findViewById(R.id.topic_title)).setText(topicElement.getAttribute("name"));
		((TextView) findViewById(R.id.topic_content)).setText(topicElement.getAttribute("note"));
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage(PubUrl.BaseUrl + "/File/" + topicImg,
				(ImageView) findViewById(R.id.topic_logo));
		for (Element n : XmlUtils.getElements(topicElement, "topiclist")) {
			TopicDetailDto dto = new TopicDetailDto();
			dto.setId(n.getAttribute("id"));
			dto.setName(n.getAttribute("name"));
			dto.setIsLoading(n.getAttribute("load"));
			dto.setLoadPro(n.getAttribute("loadpro"));
			dto.setLength(n.getAttribute("length"));
			dto.setTl_length(n.getAttribute("tl_length"));
			dto.setUrl(n.getAttribute("url"));
			menuList.add(dto);
		}
	}

	/** The cached file of an item: the last path segment of its url under PubUrl.CachePath. */
	private File LocalFile(TopicDetailDto dto) {
		String url = dto.getUrl();
		return new File(PubUrl.CachePath + url.substring(url.lastIndexOf("/") + 1));
	}

	/** Plays the item from its cached file as a VOD, and marks it as the playing row. */
	private void Play(int index) {
		for (TopicDetailDto m : menuList) m.setIsplay(false);
		TopicDetailDto dto = menuList.get(index);
		dto.setIsplay(true);
		menuadapter.notifyDataSetChanged();
		xMediaPlayer.MPLogo = PubUrl.BaseUrl + "/File/" + topicImg;
		xMediaPlayer.MPTitle = dto.getName();
		xMediaPlayer.MPContent = "";
		xMediaPlayer.MPType = xMediaPlayer.PLAY_VOD;
		xMediaPlayer.MPPID = topicId;
		xMediaPlayer.MPUrl = LocalFile(dto).getPath();
		xMediaPlayer.Start();
		PlayButton.setBackgroundResource(R.drawable.puasebtn);
	}

	/** Removes the item from Load.xml, deletes its cached file, then drops the row. */
	private void Delete(int index) {
		TopicDetailDto dto = menuList.get(index);
		File file = new File(PubUrl.BasePath + "Load.xml");
		if (file.exists()) {
			Element parent = XmlUtils.getRootElementFromFile(file);
			Element topicElement = XmlUtils.getElement(parent, "topic", "id", topicId);
			if (topicElement != null) {
				Element ch = XmlUtils.getElement(topicElement, "topiclist", "id", dto.getId());
				if (ch != null) {
					topicElement.removeChild(ch);
					XmlUtils.saveToXml(parent, file);
				}
			}
		}
		LocalFile(dto).delete();
		menuadapter.removeItem(index);
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.GoBackButton:// 返回
				finish();
				break;
			case R.id.PlayButton:// 播放或暂停
				if (xMediaPlayer.mCurrentState == xMediaPlayer.STATE_PLAYING) {
					xMediaPlayer.Pause();
					PlayButton.setBackgroundResource(R.drawable.playbtn);
				} else if (menuList.size() > 0) {
					Play(0);
				}
				break;
			case R.id.ItemBtn:// 播放该集
				Play(Integer.valueOf(v.getTag().toString()));
				break;
			case R.id.ItemDelete:// 删除该集
				Delete(Integer.valueOf(v.getTag().toString()));
				break;
			}
		}
	}
}
