/*
 * Owns one process-wide ExoPlayer and a disk-backed media cache, and hands the player to the
 * PlayerHost that shows video. preparePlayer builds a new player for a URL, picking HLS or
 * progressive sources and a buffer profile from the network state, then restores the last position
 * from PlayPositionCache. pause and the seek methods write positions back to that cache.
 * releasePlayer tears down the player and cache for the owning host, and preparePlayer rebuilds
 * the cache when it finds it null. A background task removes cache folders that have gone six
 * hours without modification.
 */
package player;

import android.content.Context;
import android.net.Uri;

import base.AppContextHolder;
import app.util.NetworkState;


import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

import logging.AppLog;
import logging.Logger;

public class PlayManager {

   public static PlayManager instance;

    /**
     * Written only by getInstance, which sets it to 2 once the instance has been constructed.
     */
    public static int initState = 0;

    /**
     * Taken from AppContextHolder when the instance is built; every cache path and player builder
     * uses it.
     */
    public final Context context = AppContextHolder.getContext();

    public ExoPlayer player;

    public SimpleCache cache;

    public MediaSource.Factory progressiveFactory;

    public MediaSource.Factory hlsFactory;

    /**
     * Once true, nothing here sets it back to false. It selects the larger buffer profile and
     * makes shouldAutoPlay return false.
     */
    public boolean mobileConfirmed;

    /**
     * currentListener is the host that received the player from the last preparePlayer.
     * pendingListener is read here, and cleared by releasePlayer, but never set to a host by this
     * class.
     */
    public PlayerHost currentListener;
    public PlayerHost pendingListener;
    /**
     * URL of the last prepared media, and the key under which positions are saved. releasePlayer
     * does not clear it.
     */
    public String currentUrl;

    /**
     * 获取单例实例
     * 双重检查锁定模式确保在高并发情况下只执行一次
     * @return PlayManager实例
     */
    public static PlayManager getInstance() {
        if (instance == null) {  // 第一次检查：避免重复synchronized
            synchronized (PlayManager.class) {
                if (instance == null) {  // 第二次检查：确保多线程下单例唯一
                    instance = new PlayManager();
                    initState = 2;
                }
            }
        }
        return instance;
    }

    /**
     * 构造函数
     * 初始化缓存和媒体源工厂
     */
    public PlayManager() {
        // 清理过期的缓存目录
        cleanOldCache();

        // 创建缓存目录
        File base = new File(context.getFilesDir(), "video_player");
        // mkdir is enough because the app's files directory already exists; rebuildCache creates
        // its own subfolder inside this one.
        if (!base.exists()) base.mkdir();

        rebuildCache();

        // 清理过期的缓存目录
        cleanOldCache();
    }

    /**
     * 清理过期的缓存目录
     * 当缓存目录的最后修改时间超过6小时时，删除该目录
     */
    public final void cleanOldCache() {
        // 使用新线程清理缓存，避免阻塞主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 打开视频播放目录
                File base = new File(context.getFilesDir(), "video_player");
                if (!base.exists()) return;

                // 遍历目录并删除过期缓存
                if (!base.isDirectory()) return;
                File[] files = base.listFiles();
                if (files == null || files.length == 0) return;

                for (File sub : files) {
                    // 当前时间 减去 文件的lastModified 是否 大于6个小时
                    if (System.currentTimeMillis() - sub.lastModified() > 3 * 60 * 60 * 1000 * 2) {
                        File[] children = sub.listFiles();
                        if (children != null) {
                            for (File f : children) deleteRecursively(f);
                            if (!sub.delete()) sub.delete();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Works depth-first so that each directory is empty before its own delete, since File.delete
     * fails on a non-empty directory. Failures are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) deleteRecursively(c);
        }
        file.delete();
    }

    /**
     * Builds the cache and the media source factories; preparePlayer builds them again after
     * releasePlayer has released the cache.
     */
    private void rebuildCache() {
        // 创建新的缓存实例
        File base = new File(context.getFilesDir(), "video_player");
        // The folder name ends in this instance's hashCode, so every rebuild by the same manager
        // reuses one folder. SimpleCache allows only one instance per folder, which is why
        // releasePlayer releases the cache before a rebuild can happen.
        File cacheDir = new File(base, "video_player_cache" + this.hashCode());
        // Once cached data exceeds 314,572,800 bytes, the evictor drops the least recently used
        // spans.
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(300 * 1024 * 1024); // 300MB
        // No database provider is passed, so the cache index is kept in files inside cacheDir.
        cache = new SimpleCache(
                cacheDir,
                evictor,
                null,
                null,
                false,
                true
        );

        // 创建缓存数据源工厂
        DefaultDataSource.Factory upstreamFactory = new DefaultDataSource.Factory(
                context,
                new DefaultHttpDataSource.Factory()
        );
        // FLAG_IGNORE_CACHE_ON_ERROR makes reads go straight to the network when the cache fails,
        // instead of failing playback.
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCache(cache)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        // 创建媒体源工厂
        progressiveFactory = new ProgressiveMediaSource.Factory(cacheDataSourceFactory);
        hlsFactory = new HlsMediaSource.Factory(cacheDataSourceFactory);
    }

    /**
     * 准备播放器并加载媒体
     * 根据网络状态选择缓冲策略，根据URL类型选择媒体源工厂
     * @param listener 播放器事件监听器
     * @param url 媒体资源URL
     */
    public void preparePlayer(PlayerHost listener, String url) {
        // Set first, so that the saved-position lookup at the end and later saves use this URL.
        currentUrl = url;
        getLogger().debug("preparePlayerOnCard");

        // 释放已存在的播放器实例
        if (player != null) {
            // Only one player exists at a time, so the previous one is released before the new one
            // is built.
            player.release();
        }

        this.currentListener = listener;

        // releasePlayer sets the cache and both factories to null, so they must be rebuilt before
        // the builder below takes a factory.
        if (cache == null) {
            rebuildCache();
        }

        // Arguments are min buffer, max buffer, buffer before first playback and buffer after a
        // rebuffer, in ms. The slow profile is 2/4/2/1 seconds; fast or confirmed mobile networks
        // get 5/20/5/3 seconds.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(2000, 4 * 1000, 2000, 1000)
                .build();

        // 根据网络状态调整缓冲策略
        if (NetworkState.isFastNetwork() || isConfirmedOnMobile()) {
            loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(5 * 1000, 20 * 1000, 5 * 1000, 3 * 1000)
                    .build();
        }

        // 根据URL类型选择媒体源工厂
        if (url.endsWith("m3u8")) {
            player = new ExoPlayer.Builder(context, hlsFactory)
                    .setLoadControl(loadControl)
                    .build();
        } else {
            player = new ExoPlayer.Builder(context, progressiveFactory)
                    .setLoadControl(loadControl)
                    .build();
        }

        // 配置媒体项
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        player.setMediaItem(mediaItem);
        player.setRepeatMode(Player.REPEAT_MODE_OFF); // 不需要重复播放
        // The host's listener is attached before prepare, so it sees the first state changes.
        player.addListener(listener.getPlayerListener());
        listener.setPlayer(player);

        player.prepare();

        // 检查是否有保存的播放位置
        long position = PlayPositionCache.getSavedPosition(url);
        if (position > 0) {
            seekTo(position, false);
        } else {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * 播放器是否在播放
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * 是否为当前加载的URL
     * @param url 资源URL
     * @return true表示当前加载的是该URL
     */
    public boolean isPlayingUrl(String url) {
        // Stays true for the last prepared URL even after the player is paused or released.
        return currentUrl != null && currentUrl.equals(url);
    }

    /**
     * 获取播放器日志记录器
     * @return Logger2实例
     */
    public final Logger getLogger() {
        return AppLog.withTag("PlayManager");
    }

    /**
     * 是否应该自动播放
     * 条件：未在播放、未确认使用移动网络、网络可自动播放
     * @return true表示应该自动播放
     */
    public boolean shouldAutoPlay() {
        // Returns false once mobile playback has been confirmed, whatever the network state.
        return !isPlaying() && !isConfirmedOnMobile() && NetworkState.canAutoPlay();
    }

    /**
     * 暂停播放
     * 同时记录当前播放位置
     */
    public void pause() {
        getLogger().debug("pausePlay");
        if (player != null) {
            player.pause();
            // The position is saved so that a later preparePlayer or resumePlayer for the same URL
            // returns to it.
            PlayPositionCache.savePosition(currentUrl, getPosition());
        }
    }



    /**
     * 从指定位置开始播放
     * @param position 起始位置(毫秒)
     */
    public void seekAndPlay(long position) {
        getLogger().debug("startPlay");
        if (player != null) {
            player.seekTo(position);
            player.setPlayWhenReady(true);
            // The requested position is saved right away, before the seek has finished.
            PlayPositionCache.savePosition(currentUrl, position);
        }
    }

    /**
     * 定位到指定位置并控制播放状态
     * @param position 播放位置(毫秒)
     * @param playWhenReady 定位后是否立即播放
     */
    public void seekTo(long position, boolean playWhenReady) {
        getLogger().debug("startPlay");
        if (player != null) {
            player.seekTo(position);
            player.setPlayWhenReady(playWhenReady);
            PlayPositionCache.savePosition(currentUrl, position);
        }
    }

    /**
     * 从开始位置播放
     */
    public void playFromStart() {
        getLogger().debug("startPlay");
        if (player != null) {
            seekAndPlay(0);
        }
    }

    /**
     * 获取播放错误信息
     * @return ExoPlaybackException实例，无错误时为null
     */
    public ExoPlaybackException getPlaybackError() {
       // These getters use player without a null check. They may only be called after
       // preparePlayer and before releasePlayer sets player to null.
       return player.getPlayerError();
    }

    /**
     * 获取当前播放位置
     * @return 播放位置(毫秒)
     */
    public long getPosition() {
        return player.getCurrentPosition();
    }

    /**
     * 获取媒体总时长
     * @return 总时长(毫秒)
     */
    public long getDuration() {
        // ExoPlayer returns C.TIME_UNSET, a negative value, while the duration is unknown, which
        // is why resumeOrRestart checks for a value above 0.
        return player.getDuration();
    }

    /**
     * 确认使用移动网络播放
     */
    public void confirmPlayOnMobile(PlayerHost listener) {
        getLogger().debug("confirmPlayOnMobile");
        // The flag is set even when no player exists, so the next preparePlayer uses the larger
        // buffer. prepare restarts loading if the player has gone idle, for example after an
        // error.
        mobileConfirmed = true;
        if (player == null) return;
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * 是否已确认使用移动网络播放
     * @return true表示已确认
     */
    public boolean isConfirmedOnMobile() {
        return mobileConfirmed;
    }

    /**
     * 允许在移动网络播放
     * @return true表示操作成功
     */
    public boolean allowPlayOnMobile() {
        // Sets the same flag as confirmPlayOnMobile but leaves any player alone; it returns true
        // in every case.
        mobileConfirmed = true;
        return true;
    }

    /**
     * 释放播放器资源
     * 根据监听器状态释放对应的资源
     * @param listener 播放器事件监听器
     */
    public void releasePlayer(PlayerHost listener) {
        getLogger().debug("releasePlayer");
        // Only the owning host or the pending host releases the player here, and these branches
        // expect player and cache to be non-null. Any other host only reaches the final check.
        if (currentListener == listener) {
            listener.setPlayer(null);

            player.removeListener(currentListener.getPlayerListener());
            player.release();
            currentListener = null;

            // The cache is released so that its folder can be opened again. The factories that
            // reference it are dropped, and preparePlayer rebuilds all three.
            cache.release();
            cache = null;

            progressiveFactory = null;
            hlsFactory = null;
        } else if (pendingListener == listener) {
            player.setPlayWhenReady(false);
            pendingListener.setPlayer(null);
            player.removeListener(pendingListener.getPlayerListener());
            player.release();
            pendingListener = null;

            cache.release();
            cache = null;

            progressiveFactory = null;
            hlsFactory = null;
        }
        // When no host remains, any player still referenced is released and set to null.
        if (currentListener == null && pendingListener == null && player != null) {
            getLogger().debug("releasePlayer done");
            player.release();
            player = null;
        }
    }

    /**
     * 恢复播放器
     * 重新连接之前暂停的播放器监听器
     * @param listener 播放器事件监听器
     */
    public void resumePlayer(PlayerHost listener) {
        getLogger().debug("resumePlayerOnCard");

        // Returns without change when there is no player, or when the caller is not the host that
        // last prepared it.
        if (player == null) {
            return;
        }

        if (currentListener != listener) {
            return;
        }

        // A pending host is detached so that only the resuming host gets events and the player.
        if (pendingListener != null) {
            player.removeListener(pendingListener.getPlayerListener());
            pendingListener.setPlayer(null);
        }

        long position = PlayPositionCache.getSavedPosition(currentUrl);

        // The player is first sent 300 ms past the saved spot and then back to it. The later seek
        // decides the final position, for example 12300 then 12000, and playback stays paused.
        player.seekTo(position + 300);
        player.seekTo(position);
        player.setPlayWhenReady(false);

        player.addListener(listener.getPlayerListener());
        currentListener.setPlayer(player);
    }

    /**
     * 继续播放或从头开始播放
     * 根据播放器状态决定是继续播放还是重新开始播放
     */
    public void resumeOrRestart() {
        getLogger().debug("startPlay");
        if (player != null) {
            // 4: 播放已结束
            if (player.getPlaybackState() == Player.STATE_ENDED && player.getDuration() > 0) {
                playFromStart();
            } else {
                player.play();
            }
        }
    }
}
