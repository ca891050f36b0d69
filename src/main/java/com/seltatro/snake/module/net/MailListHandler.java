/*
 * Turns the mail list answer into the merged, sorted mail list kept in MailCache and delivered to
 * the listener. Work hops threads in a fixed chain: onSuccess parses on a computation thread,
 * processMails reads the cache on an io thread, sortAndDedupe merges on computation, saveMails
 * writes on io, and notifyMails delivers on the main thread. Each step only starts the next, so
 * the listener hears once, at the end, with the saved list. Exceptions in the first three steps go
 * to reportError, which ends in onFailure and the listener's onError on the main thread.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.seltatro.snake.helper.cache.MailCache;
import com.seltatro.snake.module.model.MailInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 从站内信列表处理器
 *
 */
public class MailListHandler extends BaseHandler {

    private Gson gson = new Gson();

    private MailListListener listener;

    // An error thrown while parsing, merging or saving is reported through onFailure.
    private final Action1 reportError = new Action1() {
        @Override
        public void call(Object o) {
            handleError((Throwable) o);
        }

        public void handleError(Throwable t) {
            t.printStackTrace();
            onFailure(t.toString(), null);
        }
    };

    public MailListHandler(MailListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(final JsonObject result) {

        // Observable.just(null) just moves this block onto a computation thread; a null result
        // skips parsing, and then nothing is delivered.
        Observable.just(null)
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object param) {
                        if (result != null) {

                            JsonObject data = result.get("data").getAsJsonObject();

                            // String.valueOf turns an absent key into the text "null", which Gson
                            // reads back as a null list; sortAndDedupe treats a null list as
                            // empty.
                            List<MailInfo> publics = gson.fromJson(String.valueOf(data.get("public_mail")), new TypeToken<ArrayList<MailInfo>>(){}.getType());
                            List<MailInfo> users = gson.fromJson(String.valueOf(data.get("user_mail")), new TypeToken<ArrayList<MailInfo>>(){}.getType());

                            processMails(publics, users);
                        }
                    }
                }, reportError);
    }

    @Override
    public void onFailure(final String message, @Nullable JsonObject result) {
        // Delivery moves to the main thread, so onError runs there whichever thread failed.
        Observable.just(message).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                deliverError((String) o);
            }

            public void deliverError(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });

    }

    /**
     * Reads the cached list on an io thread, then hands all three lists on; sortAndDedupe accepts
     * a null cached list.
     */
    private void processMails(final List<MailInfo> publicMails, final List<MailInfo> userMails) {
        Observable.just(null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

                List<MailInfo> cached = MailCache.getMails();

                sortAndDedupe(publicMails, userMails, cached);

            }
        }, reportError);
    }

    private void sortAndDedupe(final List<MailInfo> publicMails, final List<MailInfo> userMails, final List<MailInfo> cachedMails) {
        Observable.just(null).observeOn(Schedulers.computation()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

                // Marks tag origin, 2 for each fresh mail and 1 for each cached one, so the
                // comparator can order two copies of one mail; cached objects are changed in
                // place.
                if (publicMails != null) {
                    for (MailInfo m : publicMails)
                        m.mark = 2;
                }
                if (userMails != null) {
                    for (MailInfo m : userMails)
                        m.mark = 2;
                }
                if (cachedMails != null) {
                    for (MailInfo m : cachedMails) {
                        m.mark = 1;
                    }
                }

                List<MailInfo> mails = new ArrayList<MailInfo>();

                mails.addAll(publicMails != null ? publicMails : new ArrayList());
                mails.addAll(userMails != null ? userMails : new ArrayList());
                mails.addAll(cachedMails != null ? cachedMails : new ArrayList());

                // Within one type mails sort by id descending, across types by timestamp
                // descending; e.g. type-2 mails with ids 9, 4 and a cached 9 sort as fresh 9,
                // cached 9, 4.
                Collections.sort(mails, new Comparator<MailInfo>() {

                    @Override
                    public int compare(MailInfo o1, MailInfo o2) {
                        if (o1.type == o2.type) {
                            // same mail: the fresh copy (mark 2) sorts before the cached one, so the dedupe below keeps it
                            if (o1.id == o2.id) {
                                return o2.mark - o1.mark;
                            }
                            return (int) (o2.id - o1.id);
                        } else {
                            return (int) (o2.timestamp - o1.timestamp);
                        }
                    }
                });


                // Drops each mail with the same id and type as the one just before it, so only
                // adjacent copies are removed and the first, fresh copy stays; old starts null, so
                // the first mail is always kept.
                MailInfo old = null;
                Iterator<MailInfo> it = mails.iterator();
                while (it.hasNext()) {
                    MailInfo m = it.next();
                    if (m.isSameMail(old)) {
                        it.remove();
                    }
                    old = m;
                }

                saveMails(mails);
            }
        }, reportError);
    }

    private void notifyMails(final List<MailInfo> mails) {
        Observable.just(mails).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                deliver((List<MailInfo>) o);
            }

            public void deliver(List<MailInfo> mails) {
                if (listener != null) {
                    listener.onMails(mails);
                }
            }
        });
    }

    private void saveMails(final List<MailInfo> mails) {
        Observable.just(mails).observeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                save((List<MailInfo>) o);
            }

            public void save(List<MailInfo> mails) {

                // Only the first notice in sorted order is checked, and the stored last notice
                // time only moves forward: with 800 stored, a first notice at 700 changes nothing.
                for (MailInfo m : mails) {
                    if (m.type == MailInfo.TYPE_NOTICE) {
                        if (m.timestamp > MailCache.getLastNoticeTime()) {

                            MailCache.setLastNoticeTime(m.timestamp);
                        }
                        break;
                    }
                }

                // Saving before notifying means the cache already holds this list when onMails
                // runs.
                MailCache.setMails(mails);

                notifyMails(mails);
            }
        });
    }

    public interface MailListListener {
        void onMails(@NonNull List<MailInfo> mails);
        void onError(@NonNull String err);
    }
}
