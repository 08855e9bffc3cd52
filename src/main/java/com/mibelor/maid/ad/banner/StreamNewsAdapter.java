/*
 * Renders a mixed feed of news and ad entries as list rows, picking one of seven row layouts per
 * entry. getItemViewType classifies each StreamInfoBean by its ad, big-picture, video and
 * image-count flags plus its position, and getView sends the bean to the bind method for that
 * type. Each bind method reuses the recycled row when its tag holds the matching holder class,
 * otherwise it inflates a layout and caches its views in a new holder. Two preference-backed
 * flags, imageAdStatus and personalizedAd, are cached in fields and re-read on refresh; they
 * decide whether images load and which ad label is shown. Non-placeholder rows are wired to the
 * StreamAd for click and, on some platforms, exposure reporting.
 */
package com.mibelor.maid.ad.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.FeatureSwitch;
import com.mibelor.maid.download.SpManager;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.util.ConfigHelper;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.nxkj.bb18.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 信息流适配器
 */
public class StreamNewsAdapter extends BaseAdapter {

    private static final String TAG = "GdtNewsAdapter";
    /**
     * Store name and keys passed to SpManager.getBoolean; the image-status key also gets the
     * suffix from ConfigHelper.getKeySuffix appended before lookup.
     */
    private static final String JRTT_SP = "jrttStream";
    private static final String STREAM_IMG_STATUS = "stream_ad_status_img";
    private static final String APP_INFO = "app_info";
    private static final String PRIVACY_SETTING_ENABLE = "privacy_setting_status";

    /**
     * Adapter-owned list: the constructor and setList copy the caller's entries into it, so later
     * changes to the caller's list are not seen until setList is called again.
     */
    private List<StreamInfoBean> items = new ArrayList<>();
    private Context context;
    /**
     * Cached image-loading flag, default true, re-read in the constructor and on every
     * notifyDataSetChanged; canShowImage consults it only when FeatureSwitch is disabled.
     */
    private Boolean imageAdStatus;

    private StreamAd streamAd;
    /**
     * Copied once from streamAd.plat; the bind methods use it to choose between jrttLogo (value 1)
     * and gdtLogo (value 2), while getView reads streamAd.plat afresh for exposure.
     */
    private final int platform;
    /**
     * Chooses the ad label text (tx_personal_ad when true, tx_ad when false); refreshed by the
     * constructor, setList and reloadPrivacySetting, defaulting to true when nothing is stored.
     */
    private boolean personalizedAd;

    /**
     * streamAd is dereferenced here for its plat value, so it must be non-null; items must also be
     * non-null because addAll throws on a null collection.
     */
    public StreamNewsAdapter(Context context, List<StreamInfoBean> items, StreamAd streamAd) {
        this.context = context;
        this.items.addAll(items);
        this.streamAd = streamAd;

        this.platform = streamAd.plat;
        Log.d(TAG, "plat = " + platform);

        // The preference key is built per configuration, e.g. STREAM_IMG_STATUS followed by
        // whatever getKeySuffix returns, so different configurations keep separate switches.
        imageAdStatus = SpManager.getBoolean(this.context, JRTT_SP, STREAM_IMG_STATUS + ConfigHelper.getInstance().getKeySuffix(this.context), true);
        Log.d(TAG, "GdtNewsAdapter = " + this.items.size());
        positions = new ArrayList<>();
        personalizedAd = SpManager.getBoolean(this.context, APP_INFO, PRIVACY_SETTING_ENABLE, true);
    }

    /**
     * Replaces the whole data set, re-reads the privacy flag first so the redraw triggered by
     * notifyDataSetChanged already uses the new label text.
     */
    public void setList(List<StreamInfoBean> list) {
        items.clear();
        items.addAll(list);
        personalizedAd = SpManager.getBoolean(context, APP_INFO, PRIVACY_SETTING_ENABLE, true);
        notifyDataSetChanged();
        Log.d(TAG, "setList = " + items.size());
    }

    /**
     * Call after the stored privacy setting changes; rows are redrawn so every ad label switches
     * between the personalised and plain text.
     */
    public void reloadPrivacySetting() {
        personalizedAd = SpManager.getBoolean(context, APP_INFO, PRIVACY_SETTING_ENABLE, true);
        notifyDataSetChanged();
    }

    /**
     * Re-reads imageAdStatus before the base class notifies observers, so rows rebound by that
     * notification see the current image setting.
     */
    @Override
    public void notifyDataSetChanged() {
        imageAdStatus = SpManager.getBoolean(context, JRTT_SP, STREAM_IMG_STATUS + ConfigHelper.getInstance().getKeySuffix(context), true);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is created at field initialisation and never set to null in the shown code, so
        // this normally returns its size.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    public StreamInfoBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setList calls.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay in step with getItemViewType, which returns values 0 through 6; the list
        // recycles rows per type and expects every type to be below this count.
        return 7;
    }

    /**
     * Checks run top to bottom and the first match wins. Example: an ad with isBigPic true and a
     * non-empty imgUrl yields 1 at position 0 and 5 elsewhere; an ad with an empty imgUrl and
     * three images yields 6; a non-ad, non-big-picture video with one image yields 3 at position 0
     * and 2 elsewhere; a non-ad with null, empty or two-plus images falls through to 4.
     */
    @Override
    public int getItemViewType(int position) {
        StreamInfoBean bean = items.get(position);
        if (bean.isTemp()) {
            //占位
            return 0;
        } else if (bean.isAd() && !bean.isBigPic() && !TextUtils.isEmpty(bean.getImgUrl())) {
            //右图广告
            return 1;
        } else if (bean.isAd() && bean.isBigPic() && !TextUtils.isEmpty(bean.getImgUrl())) {
            //大图广告
            if (position == 0) {
                //第一项用右图广告样式
                return 1;
            } else {
                // Types 2 and 3 are only reached when the images list has at least one entry,
                // which the bindLargeImage and bindRightImage methods rely on when they read
                // element 0.
                return 5;
            }
        } else if (bean.isAd() && bean.getImages() != null && bean.getImages().size() > 1) {
            //三图广告
            return 6;
        } else if (bean.isBigPic() && bean.getImages() != null && bean.getImages().size() > 0) {
            //大图
            return 2;
        } else if (bean.getImages() != null && bean.getImages().size() == 1) {
            //单图
            if (bean.isVideo()) {
                //第一项用右图样式,其他用大图
                if (position == 0) {
                    return 3;
                }
                return 2;
            } else {
                return 3;
            }
        } else {
            //三图
            return 4;
        }
    }

    /**
     * Placeholder rows are returned straight from bindTempView; every other type is bound, then
     * gets exposure reporting and a click listener that forward the row's position to streamAd.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StreamInfoBean bean = items.get(position);
        View view = convertView;
        int type = getItemViewType(position);
        Log.d(TAG, "getView start " + position + ", type = " + type);
        //复用的 view 恢复可见
        if (convertView != null) {
            convertView.setVisibility(View.VISIBLE);
        }
        switch (type) {
            case 0:
                // Returning here skips the exposure and click wiring below, so placeholder rows
                // never report to streamAd.
                return bindTempView(convertView);
            case 1:
                view = bindRightImageAd(convertView, bean);
                break;
            case 2:
                view = bindLargeImage(convertView, bean);
                break;
            case 3:
                view = bindRightImage(convertView, bean);
                break;
            case 4:
                view = bindThreeImage(convertView, bean);
                break;
            case 5:
                view = bindLargeImageAd(convertView, bean);
                break;
            case 6:
                view = bindThreeImageAd(convertView, bean);
                break;
            default:
                break;
        }
        // Exposure is reported on each getView call for platforms 2 and 3, so a row scrolled back
        // into view reports again.
        if (streamAd != null && view != null) {
            //平台 2、3 上报整个 view 的曝光
            if (streamAd.plat == 2 || streamAd.plat == 3) {
                streamAd.expouseView(view, position);
            }
            // A new listener is set on each bind so the captured position always matches the row
            // currently shown; exceptions from clickView are caught and logged so a failing ad
            // click does not crash the list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.d(TAG, "onClick position = " + position);
                        streamAd.clickView(v, position);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "exception = " + e.getMessage());
                    }
                }

            });
        }
        return view;
    }

    /**
     * Reached only for ad beans with more than one image and an empty imgUrl, so the images list
     * is non-null here. Each of the three slots is shown only when its URL exists and canShowImage
     * allows it.
     */
    private View bindThreeImageAd(View convertView, StreamInfoBean item) {
        String title = item.getTitle();
        List<String> images = item.getImages();
        ThreeImageAdHolder holder;
        // A recycled row with a different holder in its tag is discarded and a fresh three-image
        // ad layout is inflated.
        if (convertView == null || !(convertView.getTag() instanceof ThreeImageAdHolder)) {
            convertView = ResourceUtil2.inflate(context, R.layout.jrtt_stream_three_image_ad);
            holder = createThreeImageAdHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ThreeImageAdHolder) convertView.getTag();
        }
        //设置标题
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
        //默认都隐藏
        holder.image1.setVisibility(View.GONE);
        holder.image2.setVisibility(View.GONE);
        holder.image3.setVisibility(View.GONE);
        //默认都隐藏
        holder.gdtLogo1.setVisibility(View.GONE);
        holder.gdtLogo2.setVisibility(View.GONE);
        holder.gdtLogo3.setVisibility(View.GONE);
        // The null checks guard layouts that lack these ids, since findViewById returns null when
        // a view is not found.
        if (holder.adButton != null) {
            holder.adButton.setText(personalizedAd ? R.string.tx_personal_ad : R.string.tx_ad);
        }

        if (holder.jrttLogo != null) {
            if (platform == 1) {
                holder.jrttLogo.setVisibility(View.VISIBLE);
            } else {
                holder.jrttLogo.setVisibility(View.GONE);
            }
        }

        // Example: with two image URLs and images allowed, slots 1 and 2 become visible and slot 3
        // stays GONE with the placeholder drawable set; gdtLogo marks each visible slot only on
        // platform 2.
        if (images.size() >= 1 && canShowImage(images.get(0))) {
            holder.image1.setVisibility(View.VISIBLE);
            if (platform == 2) {
                holder.gdtLogo1.setVisibility(View.VISIBLE);
            }
            GlideUtil.setImageDrawable(context, images.get(0), R.drawable.stream_image_replace, holder.image1, imageLoadListener);
        } else {
            holder.image1.setImageResource(R.drawable.stream_image_replace);
        }

        if (images.size() >= 2 && canShowImage(images.get(1))) {
            holder.image2.setVisibility(View.VISIBLE);
            if (platform == 2) {
                holder.gdtLogo2.setVisibility(View.VISIBLE);
            }
            GlideUtil.setImageDrawable(context, images.get(1), R.drawable.stream_image_replace, holder.image2, imageLoadListener);
        } else {
            holder.image2.setImageResource(R.drawable.stream_image_replace);
        }

        if (images.size() >= 3 && canShowImage(images.get(2))) {
            holder.image3.setVisibility(View.VISIBLE);
            if (platform == 2) {
                holder.gdtLogo3.setVisibility(View.VISIBLE);
            }
            GlideUtil.setImageDrawable(context, images.get(2), R.drawable.stream_image_replace, holder.image3, imageLoadListener);
        } else {
            holder.image3.setImageResource(R.drawable.stream_image_replace);
        }
        return convertView;
    }

    /**
     * Used for type 4, which also catches entries with null, empty or two-plus image lists, so the
     * images list is null-checked before every access.
     */
    private View bindThreeImage(View convertView, StreamInfoBean item) {
        String title = item.getTitle();
        String source = item.getSource();
        List<String> images = item.getImages();
        item.getCommentNum();
        String time = item.getPublishTime();
        ThreeImageHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ThreeImageHolder)) {
            convertView = ResourceUtil2.inflate(context, R.layout.jrtt_stream_three_image);
            holder = createThreeImageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ThreeImageHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(source)) {
            holder.source.setText(source);
        } else {
            holder.source.setText("");
        }
        holder.time.setText(time);
        // INVISIBLE keeps each slot's space in the row, so with two URLs the third slot still
        // holds its place; only an empty or null list collapses all three to GONE below.
        holder.image1.setVisibility(View.INVISIBLE);
        holder.image2.setVisibility(View.INVISIBLE);
        holder.image3.setVisibility(View.INVISIBLE);
        if (images == null || images.size() == 0) {
            holder.image1.setVisibility(View.GONE);
            holder.image2.setVisibility(View.GONE);
            holder.image3.setVisibility(View.GONE);
        }
        // A slot whose URL is missing or blocked by canShowImage stays INVISIBLE while its
        // drawable is reset to the placeholder.
        if (images != null && images.size() >= 1 && canShowImage(images.get(0))) {
            holder.image1.setVisibility(View.VISIBLE);
            GlideUtil.setImageDrawable(context, images.get(0), R.drawable.stream_image_replace, holder.image1, imageLoadListener);
        } else {
            holder.image1.setImageResource(R.drawable.stream_image_replace);
        }
        if (images != null && images.size() >= 2 && canShowImage(images.get(1))) {
            holder.image2.setVisibility(View.VISIBLE);
            GlideUtil.setImageDrawable(context, images.get(1), R.drawable.stream_image_replace, holder.image2, imageLoadListener);
        } else {
            holder.image2.setImageResource(R.drawable.stream_image_replace);
        }
        if (images != null && images.size() >= 3 && canShowImage(images.get(2))) {
            holder.image3.setVisibility(View.VISIBLE);
            GlideUtil.setImageDrawable(context, images.get(2), R.drawable.stream_image_replace, holder.image3, imageLoadListener);
        } else {
            holder.image3.setImageResource(R.drawable.stream_image_replace);
        }
        return convertView;
    }

    private ThreeImageHolder createThreeImageHolder(View view) {
        Log.d(TAG, "getThreeHolder");
        ThreeImageHolder holder = new ThreeImageHolder();
        holder.root = view.findViewById(R.id.root);
        holder.title = view.findViewById(R.id.tv_title);
        holder.source = view.findViewById(R.id.tv_source);
        holder.comment = view.findViewById(R.id.tv_comment);
        holder.time = view.findViewById(R.id.tv_time);
        holder.image1 = view.findViewById(R.id.iv_1);
        holder.image2 = view.findViewById(R.id.iv_2);
        holder.image3 = view.findViewById(R.id.iv_3);
        return holder;
    }

    /**
     * Caches the views of the three-image news layout so a recycled row skips findViewById; stored
     * as the row's tag and matched by class in the bind methods.
     */
    class ThreeImageHolder {
        View root;
        TextView title;
        TextView source;
        TextView comment;
        TextView time;
        ImageView image1, image2, image3;
    }

    /**
     * Reads images.get(0) without a size check; getItemViewType only returns type 3 for entries
     * with exactly one image.
     */
    private View bindRightImage(View convertView, StreamInfoBean item) {
        String title = item.getTitle();
        String source = item.getSource();
        List<String> images = item.getImages();
        item.getCommentNum();
        String time = item.getPublishTime();
        RightImageHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof RightImageHolder)) {
            convertView = ResourceUtil2.inflate(context, R.layout.jrtt_stream_right_image);
            holder = createRightImageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RightImageHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(source)) {
            holder.source.setText(source);
        } else {
            holder.source.setText("");
        }
        holder.time.setText(time);
        if (canShowImage(images.get(0))) {
            GlideUtil.setImageDrawable(context, images.get(0), R.drawable.stream_image_replace, holder.image, imageLoadListener);
        } else {
            holder.image.setImageResource(R.drawable.stream_image_replace);
        }
        // The play overlay follows isVideo on every bind so a recycled row does not keep the
        // previous bean's overlay.
        holder.play.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Same binding steps as bindRightImage but with the large-image layout; type 2 guarantees at
     * least one image for the get(0) call.
     */
    private View bindLargeImage(View convertView, StreamInfoBean item) {
        String title = item.getTitle();
        String source = item.getSource();
        List<String> images = item.getImages();
        item.getCommentNum();
        String time = item.getPublishTime();
        LargeImageHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof LargeImageHolder)) {
            convertView = ResourceUtil2.inflate(context, R.layout.jrtt_stream_large_image);
            holder = createLargeImageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LargeImageHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(source)) {
            holder.source.setText(source);
        } else {
            holder.source.setText("");
        }
        holder.time.setText(time);
        if (canShowImage(images.get(0))) {
            GlideUtil.setImageDrawable(context, images.get(0), R.drawable.stream_image_replace, holder.image, imageLoadListener);
        } else {
            holder.image.setImageResource(R.drawable.stream_image_replace);
        }
        holder.play.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Used for big-picture ads away from position 0. The title prefers desc over title, and the ad
     * label, bottom text and platform logo are set on every bind so recycled rows are reset.
     */
    private View bindLargeImageAd(View convertView, final StreamInfoBean item) {
        LargeImageAdHolder holder;
        // The condition is the reverse of the other bind methods but has the same effect: reuse
        // only when the tag is a LargeImageAdHolder.
        if (convertView != null && convertView.getTag() instanceof LargeImageAdHolder) {
            holder = (LargeImageAdHolder) convertView.getTag();
        } else {
            Random rand = new Random();
            int num = rand.nextInt(10);
            Log.d(TAG, "num = " + num);
            convertView = ResourceUtil2.inflate(context, R.layout.jrtt_stream_large_image_for_ad);
            holder = createLargeImageAdHolder(convertView);
            convertView.setTag(holder);
        }
        String desc = item.getDesc();
        String url = item.getImgUrl();
        String title = item.getTitle();
        //设置标题,先设置desc,再设置 title
        if (!TextUtils.isEmpty(desc)) {
            holder.title.setText(desc);
        } else if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }

        //设置 source
        if (!TextUtils.isEmpty(item.getSource())) {
            holder.source.setText(item.getSource());
        } else {
            holder.source.setText("");
        }
        // Made visible explicitly on each bind in case the recycled row had it hidden.
        holder.adButton.setVisibility(View.VISIBLE);
        holder.adButton.setText(personalizedAd ? R.string.tx_personal_ad : R.string.tx_ad);
        if (holder.bottomText != null) {
            holder.bottomText.setVisibility(View.VISIBLE);
        }

        if (holder.jrttLogo != null) {
            if (platform == 1) {
                holder.jrttLogo.setVisibility(View.VISIBLE);
            } else {
                holder.jrttLogo.setVisibility(View.GONE);
            }
        }

        //广点通标识只在平台 2 展示
        if (platform == 2) {
            holder.gdtLogo.setVisibility(View.VISIBLE);
        } else {
            holder.gdtLogo.setVisibility(View.GONE);
        }
        // The ad image comes from imgUrl, not from the images list; a blocked or empty URL leaves
        // the placeholder drawable in place.
        if (canShowImage(url)) {
            GlideUtil.setImageDrawable(context, url, R.drawable.stream_image_replace, holder.image, imageLoadListener);
        } else {
            holder.image.setImageResource(R.drawable.stream_image_replace);
        }

        return convertView;
    }

    /**
     * Inflates the same layout as bindRightImage but tags it with a RightImageAdHolder, so the
     * class check keeps news and ad holders from being swapped on a recycled row.
     */
    private View bindRightImageAd(View convertView, final StreamInfoBean item) {
        RightImageAdHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof RightImageAdHolder)) {
            convertView = ResourceUtil2.inflate(context, R.layout.jrtt_stream_right_image);
            holder = createRightImageAdHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RightImageAdHolder) convertView.getTag();
        }
        String desc = item.getDesc();
        String url = item.getImgUrl();
        String title = item.getTitle();
        //设置标题,先设置desc,再设置 title
        if (!TextUtils.isEmpty(desc)) {
            holder.title.setText(desc);
        } else if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            holder.title.setText("");
        }
        //设置 source
        if (!TextUtils.isEmpty(item.getSource())) {
            holder.source.setText(item.getSource());
        } else {
            holder.source.setText("");
        }
        holder.adButton.setVisibility(View.VISIBLE);
        holder.adButton.setText(personalizedAd ? R.string.tx_personal_ad : R.string.tx_ad);

        if (holder.bottomText != null) {
            holder.bottomText.setVisibility(View.VISIBLE);
        }
        if (holder.jrttLogo != null) {
            if (platform == 1) {
                holder.jrttLogo.setVisibility(View.VISIBLE);
            } else {
                holder.jrttLogo.setVisibility(View.GONE);
            }
        }

        //广点通标识只在平台 2 展示
        if (platform == 2) {
            holder.gdtLogo.setVisibility(View.VISIBLE);
        } else {
            holder.gdtLogo.setVisibility(View.GONE);
        }
        if (canShowImage(url)) {
            GlideUtil.setImageDrawable(context, url, R.drawable.stream_image_replace, holder.image, imageLoadListener);
        } else {
            holder.image.setImageResource(R.drawable.stream_image_replace);
        }
        return convertView;
    }

    /**
     * Inflates only when no row is supplied; a supplied row is returned unchanged, relying on the
     * list to recycle type-0 rows only into type-0 positions.
     */
    private View bindTempView(View convertView) {
        TempHolder holder;
        if (convertView == null) {
            convertView = ResourceUtil2.inflate(context, R.layout.jrtt_stream_temp);
            holder = createTempHolder(convertView);
            convertView.setTag(holder);
            // A second tag under R.id.tempFlag marks the row as a placeholder while the default
            // tag still holds the holder.
            convertView.setTag(R.id.tempFlag, "tempView");
        }
        if (convertView != null && convertView.getTag() instanceof TempHolder) {
            holder = (TempHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * An empty or null URL always fails. Otherwise: FeatureSwitch enabled allows it; with
     * FeatureSwitch disabled, both PhoneInfo.canLoadImages and the cached imageAdStatus must be
     * true. Example: switch disabled, canLoadImages true, imageAdStatus false gives false, so the
     * placeholder is shown.
     */
    private boolean canShowImage(String url) {
        return !TextUtils.isEmpty(url) &&
                ((FeatureSwitch.isEnabled()) || (!FeatureSwitch.isEnabled() && PhoneInfo.canLoadImages(context) && imageAdStatus));
    }

    /**
     * Looks up the right-image news layout's views once per inflated row; the ids must exist in
     * that layout or the bind methods will hit null views.
     */
    private RightImageHolder createRightImageHolder(View view) {
        Log.d(TAG, "getRightHolder");
        RightImageHolder holder = new RightImageHolder();
        holder.root = view.findViewById(R.id.root);
        holder.title = view.findViewById(R.id.tv_title);
        holder.source = view.findViewById(R.id.tv_source);
        holder.comment = view.findViewById(R.id.tv_comment);
        holder.time = view.findViewById(R.id.tv_time);
        holder.image = view.findViewById(R.id.iv_right);
        holder.play = view.findViewById(R.id.iv_play);
        return holder;
    }

    class RightImageHolder {
        View root;
        TextView title;
        TextView source;
        TextView comment;
        TextView time;
        ImageView image;
        ImageView play;
    }

    private LargeImageHolder createLargeImageHolder(View view) {
        Log.d(TAG, "getLargeHolder");
        LargeImageHolder holder = new LargeImageHolder();
        holder.root = view.findViewById(R.id.root);
        holder.title = view.findViewById(R.id.tv_title);
        holder.source = view.findViewById(R.id.tv_source);
        holder.comment = view.findViewById(R.id.tv_comment);
        holder.time = view.findViewById(R.id.tv_time);
        holder.image = view.findViewById(R.id.iv_large);
        holder.play = view.findViewById(R.id.iv_play);
        return holder;
    }

    class LargeImageHolder {
        View root;
        TextView title;
        TextView source;
        TextView comment;
        TextView time;
        ImageView image;
        ImageView play;
    }

    /**
     * Ad holders also capture the bottom text, ad label and both logo views that the ad bind
     * methods toggle.
     */
    private RightImageAdHolder createRightImageAdHolder(View view) {
        Log.d(TAG, "getAdHolder");
        RightImageAdHolder holder = new RightImageAdHolder();
        holder.root = view.findViewById(R.id.root);
        holder.title = view.findViewById(R.id.tv_title);
        holder.source = view.findViewById(R.id.tv_source);
        holder.image = view.findViewById(R.id.iv_right);
        holder.bottomText = view.findViewById(R.id.rl_bottom_text);
        holder.adButton = view.findViewById(R.id.ad_but);
        holder.gdtLogo = view.findViewById(R.id.iv_gdt_logo);
        holder.jrttLogo = view.findViewById(R.id.iv_jrtt_logo);
        return holder;
    }

    /**
     * The large-ad layout reuses the iv_right id for its main image, so the holder reads that id
     * rather than iv_large.
     */
    private LargeImageAdHolder createLargeImageAdHolder(View view) {
        Log.d(TAG, "getAdHolder");
        LargeImageAdHolder holder = new LargeImageAdHolder();
        holder.root = view.findViewById(R.id.root);
        holder.title = view.findViewById(R.id.tv_title);
        holder.source = view.findViewById(R.id.tv_source);
        holder.image = view.findViewById(R.id.iv_right);
        holder.bottomText = view.findViewById(R.id.rl_bottom_text);
        holder.adButton = view.findViewById(R.id.ad_but);
        holder.gdtLogo = view.findViewById(R.id.iv_gdt_logo);
        holder.jrttLogo = view.findViewById(R.id.iv_jrtt_logo);
        return holder;
    }

    /**
     * The placeholder row only needs its root and placeholder view; no binding touches them after
     * creation.
     */
    private TempHolder createTempHolder(View view) {
        Log.d(TAG, "getTempHolder");
        TempHolder holder = new TempHolder();
        holder.root = view.findViewById(R.id.root);
        holder.placeholder = view.findViewById(R.id.view);
        return holder;
    }

    /**
     * Three logo views are kept so gdtLogo can be shown beside each image slot independently.
     */
    private ThreeImageAdHolder createThreeImageAdHolder(View view) {
        Log.d(TAG, "getThreeAdHolder");
        ThreeImageAdHolder holder = new ThreeImageAdHolder();
        holder.root = view.findViewById(R.id.root);
        holder.title = view.findViewById(R.id.tv_title);
        holder.image1 = view.findViewById(R.id.iv_1);
        holder.image2 = view.findViewById(R.id.iv_2);
        holder.image3 = view.findViewById(R.id.iv_3);

        holder.gdtLogo1 = view.findViewById(R.id.iv_gdt_logo1);
        holder.gdtLogo2 = view.findViewById(R.id.iv_gdt_logo2);
        holder.gdtLogo3 = view.findViewById(R.id.iv_gdt_logo3);
        holder.jrttLogo = view.findViewById(R.id.iv_jrtt_logo);
        holder.adButton = view.findViewById(R.id.ad_but);
        return holder;
    }

    /**
     * Holder for the right-image ad layout; fields that may be missing from a layout are
     * null-checked in bindRightImageAd.
     */
    class RightImageAdHolder {
        View root;
        TextView title;
        TextView source;
        ImageView image;
        View bottomText;
        //广告标签
        TextView adButton;
        //广点通标识
        View gdtLogo;
        //字节Icon
        ImageView jrttLogo;
    }

    class LargeImageAdHolder {
        View root;
        TextView title;
        TextView source;
        ImageView image;
        View bottomText;
        //广告标签
        TextView adButton;
        //广点通标识
        View gdtLogo;
        //字节Icon
        ImageView jrttLogo;
    }

    /**
     * Holder for placeholder rows; its class is what bindTempView tests when reading the tag.
     */
    class TempHolder {
        View root;
        View placeholder;
    }

    class ThreeImageAdHolder {
        View root;
        TextView title;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        //广点通标识1
        ImageView gdtLogo1;
        //广点通标识2
        ImageView gdtLogo2;
        //广点通标识3
        ImageView gdtLogo3;
        //字节Icon
        ImageView jrttLogo;

        //广告标签
        TextView adButton;
    }

    private final ArrayList<Integer> positions;

    /**
     * Callback passed to every GlideUtil image load in this adapter; when a load finishes with a
     * bitmap it adds the URI to loadedUrls if the list does not already contain it.
     */
    private GlideUtil.ImageLoadListener imageLoadListener = new GlideUtil.ImageLoadListener() {
        //已加载的图片地址
        final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing is recorded; the list is synchronized and grows with
            // each new URI for the adapter's lifetime.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUrls.contains(uri);
                if (firstDisplay) {
                    loadedUrls.add(uri);
                }
            }
        }
    };

}
