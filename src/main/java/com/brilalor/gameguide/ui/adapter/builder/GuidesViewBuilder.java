/*
 * Builds list rows for guides, with a factory that chooses the video layout only for items of type
 * GUIDE whose guide type is VIDEO, and the text layout otherwise. Each builder reuses a recycled
 * convertView by keeping a holder of its child views in the view's tag, so a reused row skips the
 * findViewById lookups. The video builder extends the text builder and shares its populateView for
 * title, subtitle and thumbnail, then adds the duration. Both builders report a single view type,
 * so every recycled row comes from the same builder's layout.
 */
package com.brilalor.gameguide.ui.adapter.builder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilalor.gameguide.R;
import com.brilalor.gameguide.model.Guide;
import com.brilalor.gameguide.model.IGuide;
import com.brilalor.gameguide.model.VideoGuide;
import com.brilalor.gameguide.ui.view.ProgressImageView;
import com.squareup.picasso.Picasso;

public abstract class GuidesViewBuilder {

    /**
     * The only value getItemType returns, which keeps it below the type count of one.
     */
    public static final int TYPE_OTHER = 0;

    protected LayoutInflater mInflater;
    protected Context mContext;

    protected GuidesViewBuilder(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Any other pairing, including null for either type, yields the text builder.
     */
    public static GuidesViewBuilder createViewBuilder(Context context, IGuide.Type itemsType, Guide.GuideType guideType) {
        if (IGuide.Type.GUIDE == itemsType &&
                Guide.GuideType.VIDEO == guideType) {
            return new VideoGuideBuilder(context);
        }
        return new TextGuideBuilder(context);
    }

    public View getView(IGuide guide, View convertView, ViewGroup parent) {
        return buildView(guide, convertView, parent);
    }

    /**
     * With one type, the list can hand any recycled row to buildView, which expects the tag to
     * hold this builder's holder class.
     */
    public int getItemTypeCount() {
        return 1;
    }

    public int getItemType(IGuide guide) {
        return TYPE_OTHER;
    }

    protected abstract View buildView(IGuide guide, View convertView, ViewGroup parent);

    /* *********************** */
    /* Views implementation */
    /* *********************** */

    private static class TextGuideBuilder extends GuidesViewBuilder {

        public TextGuideBuilder(Context context) {
            super(context);
        }

        @Override
        public View buildView(IGuide guide, View convertView, ViewGroup parent) {
            ViewHolderText holder;
            if (convertView == null) {
                // The parent supplies layout parameters, while attachToRoot is false because the
                // list attaches the row itself.
                convertView = mInflater.inflate(R.layout.item_guide_text, parent, false);
                holder = new ViewHolderText();
                holder.thumbImg = (ProgressImageView) convertView.findViewById(R.id.item_guide_text_thumb);
                holder.thumbProgress = convertView.findViewById(R.id.item_guide_thumb_progress);
                // The image is bound to its progress view so that it can show or hide the progress
                // itself.
                holder.thumbImg.setProgressView(holder.thumbProgress);
                holder.title = (TextView) convertView.findViewById(R.id.item_guide_text_title);
                holder.viewsCount = (TextView) convertView.findViewById(R.id.item_guide_text_subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderText) convertView.getTag();
            }

            populateView(guide, holder);
            return convertView;
        }

        protected void populateView(IGuide guide, ViewHolderText holder) {
            holder.title.setText(guide.getTitle());
            // String.valueOf turns the subtitle into text whatever its declared type.
            holder.viewsCount.setText(String.valueOf(guide.getSubTitle()));

            Picasso picasso = Picasso.with(mContext);
            // With no thumbnail URL nothing is loaded, a recycled row's image and pending load go,
            // and the progress indicator is hidden.
            if (TextUtils.isEmpty(guide.getThumbUrl())) {
                picasso.cancelRequest(holder.thumbImg);
                holder.thumbImg.setImageDrawable(null);
                holder.thumbImg.hideProgress();
            } else {
                // Picasso replaces any earlier request bound to this image view, so a recycled row
                // does not receive a stale image.
                picasso.load(guide.getThumbUrl()).into(holder.thumbImg);
            }
        }
    }

    private static class ViewHolderText {

        ProgressImageView thumbImg;
        View thumbProgress;
        TextView title;
        TextView viewsCount;
    }

    private static class VideoGuideBuilder extends TextGuideBuilder {

        public VideoGuideBuilder(Context context) {
            super(context);
        }

        @Override
        public View buildView(IGuide guide, View convertView, ViewGroup parent) {
            ViewHolderVideo holder;
            if (convertView == null) {
                // The video layout uses its own ids for thumbnail, title and subtitle but shares
                // the progress view id with the text layout.
                convertView = mInflater.inflate(R.layout.item_guide_video, parent, false);
                holder = new ViewHolderVideo();
                holder.thumbImg = (ProgressImageView) convertView.findViewById(R.id.item_guide_video_thumb);
                holder.thumbProgress = convertView.findViewById(R.id.item_guide_thumb_progress);
                holder.thumbImg.setProgressView(holder.thumbProgress);
                holder.title = (TextView) convertView.findViewById(R.id.item_guide_video_title);
                holder.viewsCount = (TextView) convertView.findViewById(R.id.item_guide_video_subtitle);
                holder.videoLength = (TextView) convertView.findViewById(R.id.item_guide_video_length);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderVideo) convertView.getTag();
            }

            populateView(guide, holder);
            // The cast requires a VideoGuide, which the factory relies on by choosing this builder
            // only for video guides.
            holder.videoLength.setText(((VideoGuide) guide).getFormattedDuration());
            return convertView;
        }
    }

    /**
     * Extending the text holder lets the inherited populateView fill the shared fields.
     */
    private static class ViewHolderVideo extends ViewHolderText {

        TextView videoLength;
    }

}
