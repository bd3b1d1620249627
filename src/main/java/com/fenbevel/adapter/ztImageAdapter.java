/*
 * Binds a list of categories to rows inflated from the layout passed in. Each row shows a
 * category's name and image, chosen by position modulo the list size, and a tap starts ZLList with
 * details of the category's first child. The constructor readies the cache folder and the shared
 * ImageLoader before any row is built. getView reuses recycled rows through the ViewHolder kept in
 * each row's tag.
 */
package com.fenbevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbevel.model.AppFType;
import com.fenbevel.model.AppType;
import com.fenbevel.util.PubUrl;
import com.fenbevel.xcapp.R;
import com.fenbevel.xcapp.ZLList;

import java.io.File;
import java.util.List;

public class ztImageAdapter extends BaseAdapter {
    private List<AppFType> data;
    private LayoutInflater mInflater;
    private int sourceid;
    private Context mContext;
    private ImageLoader imageLoader = null;

    /**
     * sourceid is a layout resource id; that layout must contain imgView, pictext and loading,
     * which getView looks up and uses without null checks.
     */
    public ztImageAdapter(List<AppFType> data, Context context, int sourceid) {
        this.data = data;
        this.sourceid = sourceid;
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        saveDir = new File(PubUrl.CachePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // Images are cached on disc, scaled to fit the view exactly and decoded as RGB_565, which
        // takes two bytes per pixel instead of four for ARGB_8888.
        DisplayImageOptions imgoption = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).defaultDisplayImageOptions(imgoption)
                .memoryCache(new WeakMemoryCache()).build();
        // getInstance returns one process-wide loader, which xMediaPlayer also configures and
        // uses.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public int getCount() {
        // A huge count makes the list appear endless; positions are mapped back into the data with
        // position % data.size(), so an empty list shows blank rows instead of throwing.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The raw position is the id, so two rows showing the same category get different ids,
        // such as positions 2 and 5 with three categories.
        return position;
    }

    ViewHolder viewHolder;
    File saveDir;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This fresh holder is kept only for a newly inflated row; a recycled row replaces it with
        // the holder from its tag.
        viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(this.sourceid, null);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.imgView);

            viewHolder.txt = (TextView) convertView.findViewById(R.id.pictext);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (data.size() != 0) {
            this.viewHolder.txt.setText(this.data.get(position % data.size())
                    .getAft_name());
        }

        viewHolder.spinner = (ProgressBar) convertView
                .findViewById(R.id.loading);

        viewHolder.spinner.setVisibility(View.GONE);
        if (data.size() != 0) {
            // Example: with three categories, position 7 maps to index 7 % 3 = 1, the second
            // category.
            String url = data.get(position % data.size()).getAft_img();
            imageLoader.displayImage(url, viewHolder.imageView);
            // A new listener replaces the recycled row's old one, so a tap acts on the position
            // this row now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppFType act = data.get(position % data.size());
                    // Only the first child of the category is used; a category with no children,
                    // or with a null first child, ignores the tap.
                    if (act.getChlist() != null && act.getChlist().size() > 0) {
                        AppType app = act.getChlist().get(0);
                        if (app != null) {
                            Intent intent = new Intent(mContext, ZLList.class);
                            Bundle bu = new Bundle();
                            bu.putString("types", act.getAft_type());
                            bu.putString("ctype", app.getAt_ctype());
                            bu.putString("idlist", app.getAt_content());
                            intent.putExtras(bu);
                            mContext.startActivity(intent);
                        }
                    }

                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        ProgressBar spinner;
        TextView txt;
    }
}
