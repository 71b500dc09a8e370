/*
 * Calls each ApiService method against the local NewsServer the way the screens do, and checks
 * both the replies and the server's recorded state. Reply turns each asynchronous callback into a
 * blocking call: the request is handed a Reply as its callback, AppHost.waitUntil spins until one
 * of its methods fires, and get or failure asserts which one it was. Tests that change server
 * state either pick an item not already in that state or put the old state back in finally, so
 * they do not depend on the state they find.
 */
package com.evrovan.wxhline.base.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evrovan.newsserver.NewsServer;
import com.evrovan.wxhline.AppHost;
import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.collect.CollectItem;
import com.evrovan.wxhline.gzh.GzhAccount;
import com.evrovan.wxhline.gzh.GzhAccountList;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.read.entity.Channel;
import com.evrovan.wxhline.read.entity.ChannelEntity;
import com.evrovan.wxhline.read.entity.Chapter;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.entity.NewsItem;
import com.wlx.common.async.http.InterceptorException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

// Every ApiService call against the replacement server, as the screens make them.
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    /**
     * The channel used whenever a test needs one page of feed.
     */
    private static final ChannelEntity RECOMMEND = new ChannelEntity(1, -1, "推荐", 1, 0, "0", 0);

    private final ApiService api = ApiFactory.getApi();
    private NewsServer server;
    private Context ctx;

    @Before
    public void setUp() {
        // startServer returns the server, which is kept so the events it records can be read.
        server = AppHost.startServer();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void channelListIsFetchedAndEditedListComesBack() {
        Channel channels = new Reply<Channel>().get(cb -> api.fetchChannels(ctx, true, cb));
        List<ChannelEntity> selected = selected(channels);
        List<ChannelEntity> all = channels.getChannels();
        // The last channel is assumed unselected, and the assertion checks that before it is used.
        ChannelEntity unselected = all.get(all.size() - 1);
        assertFalse(unselected.isSelected());

        // Drops the last selected channel and appends the unselected one, so the uploaded
        // selection differs from the fetched one in both members and order.
        List<ChannelEntity> edited = new ArrayList<>(selected.subList(0, selected.size() - 1));
        edited.add(unselected);
        new Reply<Void>().get(cb -> api.uploadChannels(ctx, edited, cb));
        try {
            // The selection fetched again must match the uploaded list, compared by channel id in
            // order.
            assertEquals(ids(edited), ids(selected(new Reply<Channel>().get(cb -> api.fetchChannels(ctx, true, cb)))));
        } finally {
            // The original selection is uploaded back in finally so later tests see the channel
            // list as it was.
            new Reply<Void>().get(cb -> api.uploadChannels(ctx, selected, cb));
        }
    }

    @Test
    public void accountIsFollowedListedAndUnfollowed() {
        GzhAccount account = null;
        // Takes the first of three accounts that is not yet followed; if all three are followed,
        // target stays null and the next line throws.
        for (String openId : new String[]{"oGZH_run_club", "oGZH_movie_night", "oGZH_city_walk"}) {
            GzhAccount info = new Reply<GzhAccount>().get(cb -> api.getGzhInfo(ctx, openId, 1, cb));
            if (!info.isSubscribed()) {
                account = info;
                break;
            }
        }
        final GzhAccount target = account;
        assertFalse(followed().contains(target.getOpenId()));

        new Reply<GzhAccount>().get(cb -> api.requestSubscribe(ctx, target.getOpenId(), target.getName(), "test", cb));
        assertTrue(followed().contains(target.getOpenId()));

        // requestSubscribeAction with 2 undoes the follow, as the assertion after it shows.
        new Reply<Void>().get(cb -> api.requestSubscribeAction(ctx, target.getOpenId(), target.getName(), "test", 2, cb));
        assertFalse(followed().contains(target.getOpenId()));
    }

    @Test
    public void favouriteIsListedAndLeaves() {
        List<String> favourites = collectedLinks();
        NewsEntity news = null;
        // Picks the first article on a feed page that is not already a favourite, so adding it
        // changes the list.
        for (NewsItem item : page(1, "", RECOMMEND, 0, 0)) {
            if (item instanceof NewsEntity && !favourites.contains(item.getLink())) {
                news = (NewsEntity) item;
                break;
            }
        }
        final NewsEntity target = news;

        new Reply<Void>().get(cb -> api.reportCollect(ctx, CollectItem.fromNews(target), ReadSource.ReadDetail, cb));
        List<CollectItem> listed = new Reply<List<CollectItem>>().get(cb -> api.fetchCollectList(ctx, cb));
        // The new favourite is expected first in the list, with its title carried in the stored
        // article.
        assertEquals(target.getLink(), listed.get(0).getNewsLink());
        assertEquals(target.getTitle(), listed.get(0).getNews().getTitle());

        new Reply<Void>().get(cb -> api.reportUncollect(ctx, target, ReadSource.ReadDetail, cb));
        assertFalse(collectedLinks().contains(target.getLink()));
    }

    @Test
    public void shareNotInterestedAndReadDurationAreAccepted() {
        NewsEntity news = (NewsEntity) page(1, "", RECOMMEND, 0, 0).get(0);
        new Reply<Void>().get(cb -> api.reportShare(ctx, news, ReadSource.ReadDetail, cb));
        new Reply<Void>().get(cb -> api.reportNotInterested(ctx, news, ReadSource.Channel, cb));
        // Sent with a null context and 42 seconds read, which the server records as 42s.
        new Reply<Void>().get(cb -> api.reportReadDuration(null, news, ReadSource.ReadDetail, 42, cb));

        // server.events gives this device's events by its mid, in order; the last three must match
        // the three calls above.
        List<String> events = server.events(DeviceInfo.getMid());
        assertEquals(Arrays.asList("share " + news.getLink(), "not interested " + news.getLink(),
                "read " + news.getLink() + " 42s"), events.subList(events.size() - 3, events.size()));
    }

    @Test
    public void statusZeroIsABusinessErrorWithItsMsg() {
        // The server answers an unknown account with status 0 and a msg, which the client reports
        // as BIZSTATUS keeping that msg.
        FailedInfo failure = new Reply<GzhAccount>().failure(cb -> api.getGzhInfo(ctx, "oGZH_nobody", 1, cb));
        assertEquals(FailedInfo.FailureKind.BIZSTATUS, failure.getKind());
        assertEquals("no such account: oGZH_nobody", failure.getBizErrorMsg());
    }

    @Test
    public void networkOffIsANetworkFailure() {
        // With no active network the failure comes back as NETWORK, holding an
        // InterceptorException.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        FailedInfo failure = new Reply<Channel>().failure(cb -> api.fetchChannels(ctx, true, cb));
        assertEquals(FailedInfo.FailureKind.NETWORK, failure.getKind());
        assertTrue(failure.getThrowable() instanceof InterceptorException);
    }

    // ---- helpers ----

    // One request: waits for its callback, then gives the result (get) or the failure (failure).
    private static final class Reply<T> extends HttpCallback<T> {
        /**
         * Set by either callback and polled by waitUntil; it is never reset, so a Reply serves one
         * request only.
         */
        boolean done;
        T value;
        FailedInfo failed;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onFailure(FailedInfo failedInfo) {
            failed = failedInfo;
            done = true;
        }

        T get(Consumer<HttpCallback<T>> request) {
            request.accept(this);
            AppHost.waitUntil(() -> done);
            // String.valueOf(failed) is the assertion message, so a failing test shows the failure
            // info.
            assertNull(String.valueOf(failed), failed);
            return value;
        }

        FailedInfo failure(Consumer<HttpCallback<T>> request) {
            request.accept(this);
            AppHost.waitUntil(() -> done);
            // A success here means the expected failure never happened.
            assertTrue("no failure", failed != null);
            return failed;
        }
    }

    private List<NewsItem> page(int action, String startTime, ChannelEntity channel, int startStreamId, int endStreamId) {
        return new Reply<Chapter>().get(cb -> api.fetchChapter(ctx, action, startTime, channel, false, startStreamId, endStreamId, cb))
                .getNewsList();
    }

    private List<String> collectedLinks() {
        List<String> links = new ArrayList<>();
        for (CollectItem item : new Reply<List<CollectItem>>().get(cb -> api.fetchCollectList(ctx, cb))) {
            links.add(item.getNewsLink());
        }
        return links;
    }

    private static List<ChannelEntity> selected(Channel channel) {
        List<ChannelEntity> selected = new ArrayList<>();
        for (ChannelEntity c : channel.getChannels()) {
            if (c.isSelected()) {
                selected.add(c);
            }
        }
        return selected;
    }

    /**
     * Channels give their channel id; anything else is cast to NewsItem for its stream id, so a
     * list of another type throws ClassCastException.
     */
    private static List<Integer> ids(List<?> items) {
        List<Integer> ids = new ArrayList<>();
        for (Object o : items) {
            ids.add(o instanceof ChannelEntity ? ((ChannelEntity) o).getChannelId() : ((NewsItem) o).getStreamId());
        }
        return ids;
    }

    /**
     * Gathers the open ids from a single fetchSubscribedAccounts reply.
     */
    private List<String> followed() {
        List<String> ids = new ArrayList<>();
        GzhAccountList list = new Reply<GzhAccountList>().get(cb -> api.fetchSubscribedAccounts(ctx, 1, cb));
        for (GzhAccount account : list.getAccounts()) {
            ids.add(account.getOpenId());
        }
        return ids;
    }
}
