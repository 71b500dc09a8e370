/*
 * Keeps a news list grouped by day. addDividers walks the articles in order and puts a generated
 * type -1 title row ahead of each run of items sharing a day string. mergeNews joins two lists,
 * drops repeats by identity, and passes the result back through addDividers. Title rows are
 * rebuilt on every pass, never carried over, so callers may hand in lists that already contain
 * them. createDivider stands apart: a plain View used as a line between rows.
 */
package com.evrovan.wxhline.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

// News-list helpers: day titles (type -1 rows) between the articles of a list, and the divider line.
public class DividerFactory {

    /**
     * The same value is written into generated title rows by createDayTitle and used to skip title
     * rows on input, so both sides must keep agreeing.
     */
    public static final int TYPE_DIVIDER = -1;

    /**
     * A real article row; day title rows open nothing.
     */
    public static boolean isClickable(NewsEntity entity) {
        // A null entity also counts as not clickable.
        return entity != null && entity.getType() != TYPE_DIVIDER;
    }

    /**
     * The URL a scheme-opened entry (type 3) goes to: its scheme_url, else its link.
     */
    public static String getSchemeUrl(NewsEntity entity) {
        return TextUtils.isEmpty(entity.getSchemeUrl()) ? entity.getLink() : entity.getSchemeUrl();
    }

    /**
     * The items with a day title before the first item of each day ("yyyy-MM-dd" of getTime());
     * day titles already in the list are dropped first. An item without a readable day stays in
     * the group above it.
     */
    public static ArrayList<NewsItem> addDividers(List<NewsItem> items) {
        ArrayList<NewsItem> result = new ArrayList<NewsItem>();
        // Starting from null means the first item with a readable day always gets a title.
        String lastDay = null;
        for (NewsItem item : items) {
            if (item.getType() == TYPE_DIVIDER) {
                continue;
            }
            String day = getDay(item);
            // Items of days A, A, B come out as title A, item, item, title B, item.
            if (day != null && !day.equals(lastDay)) {
                NewsItem divider = createDayTitle(day);
                // When the day fails to parse, no title is added but lastDay still moves on, so
                // later items of that day don't retry the parse.
                if (divider != null) {
                    result.add(divider);
                }
                lastDay = day;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Joins a loaded page to the list: after it when atEnd, else before it. Items already listed
     * (same key, or same stream id when there is no key) are left out, and the day titles are
     * rebuilt.
     */
    public static ArrayList<NewsItem> mergeNews(List<NewsItem> oldList, List<NewsItem> newList, boolean atEnd) {
        ArrayList<NewsItem> merged = new ArrayList<NewsItem>();
        Set<String> seen = new HashSet<String>();
        // The order of the two calls decides which copy of a repeated item survives: the list
        // added first wins. With atEnd the old copy keeps its place; otherwise the new page's copy
        // is kept.
        addUnseen(merged, seen, atEnd ? oldList : newList);
        addUnseen(merged, seen, atEnd ? newList : oldList);
        return addDividers(merged);
    }

    /**
     * A 1 px line for stacking rows in a vertical LinearLayout.
     */
    public static View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.divider));
        // The height is 1 in pixels, not dp.
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return divider;
    }

    private static void addUnseen(List<NewsItem> target, Set<String> seen, List<NewsItem> items) {
        for (NewsItem item : items) {
            // seen.add returns false for an identity already recorded, so one call both filters
            // and records.
            if (item.getType() != TYPE_DIVIDER && seen.add(identity(item))) {
                target.add(item);
            }
        }
    }

    private static String identity(NewsItem item) {
        // The prefixes keep a key and a stream id with the same text apart: key "7" gives "key:7",
        // stream id 7 gives "stream:7".
        return TextUtils.isEmpty(item.getKey()) ? "stream:" + item.getStreamId() : "key:" + item.getKey();
    }

    private static String getDay(NewsItem item) {
        String time = item.getTime();
        // Takes the first ten characters; a null or shorter time gives null, which adds no title
        // and leaves the item in the group above.
        return time != null && time.length() >= 10 ? time.substring(0, 10) : null;
    }

    /**
     * A type -1 row titled with the day: today, yesterday, days ago, or the date.
     */
    private static NewsItem createDayTitle(String day) {
        try {
            // Locale.US keeps the parse independent of the device language; the date is read in
            // the default time zone.
            long millis = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day).getTime();
            // The day is compared with now at a resolution of whole days.
            CharSequence title = DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                    DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE);
            JSONObject json = new JSONObject();
            json.put("type", TYPE_DIVIDER);
            json.put("title", title.toString());
            json.put("time", day);
            // The title row goes through the same JSON parser as other entries, with only type,
            // title and time set.
            return NewsEntity.PARSER.fromJson(json);
        } catch (ParseException | JSONException e) {
            // Null tells addDividers to leave this day without a title.
            Logger.warn("DividerFactory -> bad day " + day + " : " + e);
            return null;
        }
    }
}
