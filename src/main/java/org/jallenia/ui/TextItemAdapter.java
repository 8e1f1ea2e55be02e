/*
 * Renders the body of a news item as a RecyclerView of mixed rows, one per TextItem, where the
 * item's type string selects a gallery pager, a single image, an embed card, a nested list, or a
 * styled text row. onCreateViewHolder inflates a layout for the view type, and onBindViewHolder
 * casts the holder back and hands the item to that holder's setter. List and link items recurse:
 * they build a child adapter whose parentTag is the item's tag, so child "li" rows can show a
 * bullet under "ul" or a number under "ol". Text rows parse HTML content into spans and route link
 * taps through Constants.launchUrl. The NewsItem given to setItems is shared by the gallery pager,
 * embed clicks and every nested adapter.
 */
package org.jallenia.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ReplacementSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jallenia.AkiApp;
import org.jallenia.R;
import org.jallenia.model.Embed;
import org.jallenia.model.NewsItem;
import org.jallenia.model.Style;
import org.jallenia.model.TextItem;
import org.jallenia.utils.Constants;

public class TextItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types for the non-text rows; every other row uses type 1, the fallback returned by
     * getItemViewType.
     */
    private static final int TYPE_GALLERY = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_EMBED = 4;
    private static final int TYPE_LIST = 5;
    /**
     * Starts empty, so getItemCount is 0 until setItems supplies a list.
     */
    private List<TextItem> textItems;
    private final Context context;
    /**
     * Only a parent ListViewHolder sets this on its child adapter; image rows pass it on to the
     * image viewer helper, and at top level it stays null.
     */
    private View.OnClickListener clickListener;
    private NewsItem newsItem;
    /**
     * Tag of the enclosing item, read only for "li" rows; a null value makes the equals call
     * throw, and the catch in setTextDetails then leaves that row with its reset state.
     */
    private final String parentTag;

    public TextItemAdapter(Context context, String parentTag) {
        this.context = context;
        this.textItems = new ArrayList<>();
        this.parentTag = parentTag;
    }

    /**
     * Replaces the list reference and the shared NewsItem but sends no change notification, so the
     * caller must notify afterwards, as setListDetails does.
     */
    public void setItems(NewsItem newsItem, List<TextItem> items) {
        this.newsItem = newsItem;
        this.textItems = items;
    }

    /**
     * Private, yet reachable from the inner ListViewHolder, which uses it to configure the child
     * adapters it creates.
     */
    private void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Any view type other than 2 to 5 falls through to a text row. Its layout is picked from the
     * app's text size when the holder is created, so holders that already exist keep the size they
     * were inflated with.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_GALLERY) {
            v = LayoutInflater.from(context).inflate(R.layout.item_viewpager,
                    parent, false);
            return new GalleryViewHolder(v);
        }
        if (viewType == TYPE_IMAGE) {
            v = LayoutInflater.from(context).inflate(R.layout.image_layout,
                    parent, false);
            return new ImageViewHolder(v);
        }
        if (viewType == TYPE_EMBED) {
            v = LayoutInflater.from(context).inflate(R.layout.item_embed,
                    parent, false);
            return new EmbedViewHolder(v);
        }
        if (viewType == TYPE_LIST) {
            v = LayoutInflater.from(context).inflate(R.layout.item_recycler,
                    parent, false);
            return new ListViewHolder(v);
        }
        v = LayoutInflater.from(context).inflate(getItemTextLayout(),
                parent, false);
        return new TextViewHolder(v);
    }

    /**
     * Uses the same getItemViewType mapping as creation, so each cast matches the holder class
     * that was inflated for this position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_GALLERY) {
            ((GalleryViewHolder) holder).setGalleryDetails(getItemAt(position));
        } else if (getItemViewType(position) == TYPE_IMAGE) {
            ((ImageViewHolder) holder).setImageView(getItemAt(position));
        } else if (getItemViewType(position) == TYPE_EMBED) {
            ((EmbedViewHolder) holder).setEmbedDetails(getItemAt(position));
        } else if (getItemViewType(position) == TYPE_LIST) {
            ((ListViewHolder) holder).setListDetails(getItemAt(position));
        } else {
            ((TextViewHolder) holder).setTextDetails(getItemAt(position));
        }
    }

    @Override
    public int getItemCount() {
        return textItems.size();
    }

    /**
     * Maps the type string to a view type; "link" shares the nested list row with "list". A null
     * type, or an unknown one such as "quote", yields 1, the text row, where quote styling is
     * handled.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (textItems.get(position).getType() != null) {
                if (textItems.get(position).getType().equals("gallery")) {
                    return TYPE_GALLERY;
                } else if (textItems.get(position).getType().equals("image")) {
                    return TYPE_IMAGE;
                } else if (textItems.get(position).getType().equals("embed")) {
                    return TYPE_EMBED;
                } else if (textItems.get(position).getType().equals("list") || textItems.get(position).getType().equals("link")) {
                    return TYPE_LIST;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached for text types and for a null item or type; the NullPointerException is logged
        // instead of breaking layout.
        return 1;
    }

    private TextItem getItemAt(int position) {
        return textItems.get(position);
    }

    /**
     * Shows a swipeable image gallery with a "current / total" counter.
     */
    private class GalleryViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout view;

        GalleryViewHolder(View v) {
            super(v);
            view = v.findViewById(R.id.image_view_pager_root);
        }

        /**
         * Items without media bind nothing, so a recycled holder keeps the views of its earlier
         * item.
         */
        void setGalleryDetails(TextItem textItem) {
            if (textItem.getMedia() != null) {
                ViewPager viewPager = view.findViewById(R.id.image_view_pager);
                viewPager.setAdapter(new ImageSliderPager(context, textItem.getMedia(), newsItem));
                // The counter is reset to "1" because a new pager adapter is installed on every
                // bind and starts at page 0.
                viewPager.setCurrentItem(0);
                TextView totalCount = view.findViewById(R.id.image_total_count);
                totalCount.setText(String.valueOf(textItem.getMedia().size()));
                TextView currentPos = view.findViewById(R.id.image_current_pos);
                currentPos.setText("1");
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Pages are 0-based while the counter is 1-based; selecting page index 2
                        // shows "3".
                        currentPos.setText(String.valueOf(position + 1));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout view;

        ImageViewHolder(View v) {
            super(v);
            view = v.findViewById(R.id.image_layout);
        }

        /**
         * A placeholder rectangle is set before the helper loads the image from the link, and the
         * bundle carries the same url under "image_url". The parent's click listener is passed
         * through with it.
         */
        void setImageView(TextItem textItem) {
            if (textItem.getLink() != null) {
                ImageView imageView = view.findViewById(R.id.layout_image);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rectangle));
                Bundle information = new Bundle();
                information.putString("image_url", textItem.getLink());
                Constants.setImageWithViewer(context, imageView, textItem.getLink(),
                        true, information, clickListener, null);
            }
        }
    }

    private class EmbedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Embed embed;
        private final ConstraintLayout view;

        EmbedViewHolder(View v) {
            super(v);
            view = v.findViewById(R.id.item_embed_layout);
            // The click reads the embed stored by the last bind; a tap on an item whose embed
            // has no source or url does nothing.
            v.setOnClickListener(this);
        }

        /**
         * Clears the stored embed first so a recycled holder never opens the previous item's
         * embed. An embed is kept and drawn only when both its source and its url are set.
         */
        void setEmbedDetails(TextItem textItem) {
            embed = null;
            if (textItem.getEmbed() != null) {
                if (textItem.getEmbed().source != null && textItem.getEmbed().url != null) {
                    embed = textItem.getEmbed();
                    Constants.setEmbedView(context, embed, view);
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (embed != null)
                AkiApp.getInstance().setOnEmbedClick(context, embed, newsItem, null);
        }
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recycler;

        ListViewHolder(View v) {
            super(v);
            recycler = v.findViewById(R.id.recycler_item_view);
        }

        /**
         * Builds a fresh child adapter on every bind, using this item's tag as parentTag. The
         * child's items are laid out vertically inside this row.
         */
        void setListDetails(TextItem textItem) {
            if (textItem.getItems() != null) {
                View.OnClickListener onClickListener = null;
                if (textItem.getLink() != null) {
                    // Only items with a link get a listener; it opens that link and reaches the
                    // child's image rows through setClickListener.
                    onClickListener = view -> Constants.launchUrl(context, textItem.getLink(), null);
                }
                TextItemAdapter adapter = new TextItemAdapter(context, textItem.getTag());
                adapter.setItems(newsItem, textItem.getItems());
                adapter.setClickListener(onClickListener);
                // Nested scrolling is turned off so the inner list scrolls with the outer one, not
                // on its own.
                recycler.setNestedScrollingEnabled(false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recycler.setLayoutManager(layoutManager);
                recycler.setHasFixedSize(false);
                recycler.setAdapter(adapter);
                // Needed because setItems does not notify observers itself.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout root;
        private final TextView text;

        TextViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.text_item_root);
            text = root.findViewById(R.id.text_item_view);
        }

        /**
         * Resets the row, then applies tag-based decoration. For "hr" the text is hidden and
         * content parsing is skipped through isContentInvalid. Any exception, including a bad
         * colour string or a null type, is caught at the end, so steps already done stay applied.
         */
        void setTextDetails(TextItem textItem) {
            try {
                boolean isContentInvalid = false;
                // Rows are recycled, so a reused holder first gets its text back and loses the
                // spacer, line, bullet and quote border an earlier item may have shown.
                text.setVisibility(View.VISIBLE);
                root.findViewById(R.id.space).setVisibility(View.GONE);
                root.findViewById(R.id.horizontal_line).setVisibility(View.GONE);
                root.findViewById(R.id.li_type).setVisibility(View.GONE);
                root.findViewById(R.id.quote_border).setVisibility(View.GONE);
                if (textItem.getTag() != null) {
                    if (textItem.getTag().equals("p")) {
                        root.findViewById(R.id.space).setVisibility(View.VISIBLE);
                    } else if (textItem.getTag().equals("hr")) {
                        text.setVisibility(View.GONE);
                        root.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.space).setVisibility(View.VISIBLE);
                        isContentInvalid = true;
                    } else if (textItem.getTag().equals("li")) {
                        if (parentTag.equals("ul")) {
                            root.findViewById(R.id.li_type).setVisibility(View.VISIBLE);
                        } else if (parentTag.equals("ol")) {
                            // Numbers come from the position in this nested adapter, counting
                            // every sibling row; the third child, at position 2, shows "3.".
                            int value = getAdapterPosition() + 1;
                            TextView liType = root.findViewById(R.id.li_type);
                            liType.setText(String.format(Locale.getDefault(), "%1$d.", value));
                            liType.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!isContentInvalid && textItem.getContent() != null) {
                    setTextHTML(text, textItem.getContent());
                }
                // A null type throws here after the content has been set; the catch below absorbs
                // it, so the text shows without quote styling.
                if (textItem.getType().equals("quote")) {
                    View borderView = root.findViewById(R.id.quote_border);
                    borderView.setVisibility(View.VISIBLE);
                    if (textItem.getStyles() != null) {
                        if (textItem.getStyles().size() > 0) {
                            // Styles apply in order, so when several carry a border colour for the
                            // current mode, the last one wins.
                            for (Style style : textItem.getStyles()) {
                                if (style.getBorderColor() != null || style.getBorderColorOnDark() != null) {
                                    // Dark styling applies when the system reports night mode or
                                    // the app's own dark theme is on.
                                    if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES || AkiApp.getInstance().isDarkThemeEnabled()) {
                                        if (style.getBorderColorOnDark() != null) {
                                            borderView.setBackgroundColor(Color.parseColor(style.getBorderColorOnDark()));
                                        }
                                    } else {
                                        if (style.getBorderColor() != null) {
                                            borderView.setBackgroundColor(Color.parseColor(style.getBorderColor()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the HTML, replaces each URLSpan with a ClickableSpan, and sets the result with a link
     * movement method so taps reach the spans. When the raw content contains the marker host, it
     * adds a second pass that gives matching links a dashed underline.
     */
    private void setTextHTML(TextView textView, String content) {
        Spanned result = Constants.spanHtmlString(content);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(result);
        URLSpan[] urls = strBuilder.getSpans(0, result.length(), URLSpan.class);
        // Iterates a snapshot array, so removing each URLSpan inside clickableLink does not
        // disturb the loop.
        for (final URLSpan span : urls) {
            clickableLink(strBuilder, span);
        }
        textView.setText(strBuilder);
        // The link movement method makes the TextView hold its text as a Spannable, which the cast
        // below relies on.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Links whose preceding markup contains the marker host get a dashed underline
        if (content.contains("who.ca-news.org")) {
            String shownText = String.valueOf(textView.getText());
            Spannable sp = (Spannable) textView.getText();
            ClickableSpan[] spans = sp.getSpans(0, textView.length(), ClickableSpan.class);
            // startSearchAt walks forward through the raw HTML so repeated link texts match their
            // own occurrences in order.
            int startOfSpan, endOfSpan, startSearchAt = 0;
            for (ClickableSpan span : spans) {
                startOfSpan = sp.getSpanStart(span);
                endOfSpan = sp.getSpanEnd(span);
                CharSequence fullSpanText = shownText.subSequence(startOfSpan, endOfSpan);
                // Finds the link's visible text in the raw markup. Everything between the previous
                // match and this one, including this link's opening tag, is checked for the host.
                // For example, with content `<a href="(marker host)/a">Read</a> or <a
                // href="/b">More</a>`, "Read" is preceded by the marked href and gets dashed. The
                // search then resumes after "Read", and "More" is preceded only by `</a> or <a
                // href="/b">`, so it stays plain.
                int firstTextOccurrence = content.indexOf(String.valueOf(fullSpanText), startSearchAt);
                CharSequence markupBeforeLink = content.substring(startSearchAt, firstTextOccurrence);
                startSearchAt = firstTextOccurrence + fullSpanText.length();
                if (markupBeforeLink.toString().contains("who.ca-news.org")) {
                    sp.setSpan(new DashedUnderlineSpan(ContextCompat.getColor(context, R.color.colorLinkWho), String.valueOf(fullSpanText)),
                            startOfSpan, endOfSpan,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Setting the text again makes the TextView show the spans added in this pass.
            textView.setText(sp);
        }
    }

    /**
     * Maps the user's chosen text-size dimension to a row layout; -1, meaning no choice, and
     * pre_large both give the default layout, while normal_text_size maps to the small layout.
     */
    private int getItemTextLayout() {
        int dimen = AkiApp.getInstance().getTextSizeDimen();
        if (dimen == -1 || dimen == R.dimen.pre_large_text_size) {
            return R.layout.item_text_default;
        } else if (dimen == R.dimen.extra_larger_text_size) {
            return R.layout.item_text_largest;
        } else if (dimen == R.dimen.larger_text_size) {
            return R.layout.item_text_larger;
        } else if (dimen == R.dimen.normal_text_size) {
            return R.layout.item_text_small;
        }
        return R.layout.item_text_default;
    }

    /**
     * The ClickableSpan covers the same range with the same flags as the URLSpan it replaces.
     * Removing the URLSpan leaves one span per link, so a tap opens the url only through
     * Constants.launchUrl.
     */
    private void clickableLink(SpannableStringBuilder stringBuilder, final URLSpan span) {
        int start = stringBuilder.getSpanStart(span);
        int end = stringBuilder.getSpanEnd(span);
        int flags = stringBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Constants.launchUrl(context, span.getURL(), null);
            }
        };
        stringBuilder.setSpan(clickable, start, end, flags);
        stringBuilder.removeSpan(span);
    }

    /**
     * Replaces a link's glyph run: it draws the text itself in the given colour and strokes a
     * dashed line below the baseline. The stroke width comes from dp2, the dash and gap lengths
     * both come from dp6, and the offset below the baseline also comes from dp6.
     */
    private class DashedUnderlineSpan extends ReplacementSpan {
        private float mSpanLength;
        private boolean mLengthIsCached = false;
        private int color;
        private float mOffsetY;
        private String mSpanText;
        private Paint p;

        DashedUnderlineSpan(int color, String spanText) {
            try {
                // If a dimension lookup throws, p and mSpanText stay null and draw would fail later.
                float mStrokeWidth = context.getResources().getDimension(R.dimen.dp2);
                float mDashGap = context.getResources().getDimension(R.dimen.dp6);
                this.color = color;
                this.mOffsetY = context.getResources().getDimension(R.dimen.dp6);
                p = new Paint();
                p.setColor(color);
                p.setStyle(Paint.Style.STROKE);
                p.setPathEffect(new DashPathEffect(new float[]{mDashGap, mDashGap}, 0));
                p.setStrokeWidth(mStrokeWidth);
                this.mSpanText = spanText;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports the run's natural width so the line layout reserves the same space as plain
         * text.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
            return (int) paint.measureText(text, start, end);
        }

        /**
         * Recolours the supplied paint before drawing, since a ReplacementSpan draws its own text.
         * The underline length is measured from mSpanText once, with the first paint seen, and is
         * reused on later redraws.
         */
        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, @NonNull Paint paint) {
            paint.setColor(color);
            canvas.drawText(text, start, end, x, y, paint);
            if (!mLengthIsCached) {
                mSpanLength = paint.measureText(mSpanText);
                mLengthIsCached = true;
            }
            Path path = new Path();
            // The line starts at the run's x and sits mOffsetY below the baseline y, spanning the
            // cached text width.
            path.moveTo(x, y + mOffsetY);
            path.lineTo(x + mSpanLength, y + mOffsetY);
            canvas.drawPath(path, p);
        }
    }
}
