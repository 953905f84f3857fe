/*
 * Loads thumbnails for LThumbnailView asynchronously through one process-wide instance. load()
 * takes a pooled ImageRequest and fills it from the view. It then either posts a cached bitmap at
 * once or queues the request's LoadTask on a fixed thread pool. The LoadTask runs the caller's
 * BitmapDecoder on a worker thread, making a second attempt after a failure, and posts the outcome
 * as a message. ResultHandler handles those messages on its Looper thread: it caches the bitmap,
 * fades it into the view only if the view still shows the same path, and returns the request to
 * the pool. setPaused holds tasks before they decode, and cancelRequest interrupts a running task
 * or removes a queued one.
 */
package cool.writeon.lovely.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.LruCache;

import cool.writeon.lovely.ui.widget.LThumbnailView;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    // 消息类型
    static final int LTHUMB_LOAD_COMPLETED = 1;
    /**
     * These are the message what codes for ResultHandler. CANCELED is posted while a task waits on
     * pause, and the handler ignores it. COMPLETED_AGAIN is drawn like COMPLETED, but the request
     * is not returned to the pool.
     */
    static final int LTHUMB_LOAD_CANCELED = 2;
    static final int LTHUMB_LOAD_COMPLETED_AGAIN = 3;

    private final static TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    /**
     * Sets the thread pool size: one worker per available processor.
     */
    private static int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static ImageLoader INSTANCE = null ;

    static {
        // This block sits after CPU_COUNT, so CPU_COUNT is already set when the executor field is
        // built. Moving the block above it would make the pool see 0, and the ThreadPoolExecutor
        // constructor would throw. Building the instance also creates ResultHandler through
        // Handler's no-argument constructor, which binds to the current thread's Looper. So the
        // first thread that touches this class needs a Looper, and that thread receives every
        // result.
        INSTANCE = new ImageLoader();
    }
    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * A marker type with no members; decoders receive a LoadTaskTarget wrapping the running task.
     */
    public static interface DecodeTarget {

    };

    public static interface BitmapDecoder {

        public abstract Bitmap decode(DecodeTarget target);
    }

    /**
     * 加载任务
     */
    static class LoadTask implements Runnable {
        /**
         * Each ImageRequest owns one LoadTask for its whole life, and a pooled request reuses it
         * with a new decoder on each load.
         */
        public LoadTask(ImageRequest request) {
            this.request = request;
        }

        public void setDecoder(BitmapDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public void run() {
            // Lowers the worker's priority so decoding competes less with foreground threads.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Recorded so cancelRequest can interrupt this worker while it decodes.
            request.setThread(Thread.currentThread());

            Bitmap bitmap = null;

            // Wait here while loading is paused
            synchronized (ImageLoader.getInstance().lock) {
                // The flag is rechecked after every wake-up. An InterruptedException here is
                // swallowed, so only setPaused(false) ends the wait.
                while(ImageLoader.getInstance().isPaused()){
                    try {
                        // Posted on each pass before waiting again; the handler does nothing with
                        // it.
                        request.notifyResult(LTHUMB_LOAD_CANCELED);
                        ImageLoader.getInstance().lock.wait();
                    } catch (InterruptedException e) { }
                }
            }

            // The finally block below runs on every exit, including the early returns taken on
            // interruption.
            try {
                // See if we're interrupted via cancelRequest before starting load
                if (Thread.interrupted()) {
                    return;
                }
                // 失败重试
                for (int i = 0; i < 2; i++) {
                    // At most two attempts. A null result or any Throwable from the decoder leads
                    // to the second attempt, and a null decoder yields no bitmap at all.
                    try {
                        if (decoder != null) {
                            bitmap = decoder.decode(new LoadTaskTarget(this));
                        }
                        if (bitmap != null) {
                            break;
                        }
                    } catch (Throwable e1) {
                        Logger.warning("ImageLoader",
                                "Out of memory in decode stage. Throttling.");
                        // After a failure, the task requests garbage collection. It returns at
                        // once if cancelRequest has interrupted the thread; otherwise it sleeps
                        // 250 ms before retrying.
                        System.gc();
                        // Yield current thread to allow interruption by
                        // cancelRequest if necessary
                        if (Thread.interrupted()) {
                            return;
                        }
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            // 线程中断
                            return;
                        }
                    }
                }
            } finally {
                // Only a decoded bitmap is delivered. On failure nothing is posted, and the
                // request is never handed to recycle.
                if (bitmap == null) {
                    Logger.warning("ImageLoader",
                            "Failed load image");
                } else {
                    Logger.info("ImageLoader", "nav - get image");
                    request.setBitmap(bitmap);
                    request.notifyResult(LTHUMB_LOAD_COMPLETED);
                }
                request.setThread(null);
                // Once the decoder is dropped, a rerun of this task decodes nothing until init
                // supplies a new one.
                decoder = null;

                // Clears any interrupt left by cancelRequest so the pooled worker does not start
                // its next task already interrupted.
                Thread.interrupted();
            }

        }

        private ImageRequest request;
        private BitmapDecoder decoder;

    }

    private ImageLoader() {

    }

    private final Object lock = new Object();
    private boolean paused = false;


    /**
     * An unbounded queue shared with the executor. Core and maximum size are both CPU_COUNT, so
     * extra tasks wait here instead of adding threads. cancelRequest removes tasks from this queue
     * through executor.remove.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * 线程池
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            CPU_COUNT, CPU_COUNT, 1, KEEP_ALIVE_UNIT, taskQueue);

    /**
     * 缓存的请求对象
     */
    private final Queue<ImageRequest> requestPool = new LinkedBlockingQueue<ImageRequest>();

    /**
     * The budget is in bytes because sizeOf returns getBitmapSize. 6 * 1024 * 1024 = 6,291,456
     * bytes, which holds about 39 bitmaps of 200×200 at 4 bytes per pixel (160,000 bytes each).
     */
    private final LruCache<String, Bitmap> memoryCache = new BitmapCache(ImageLoader.this,
            6 * 1024 * 1024);

    private final Handler handler = new ResultHandler(ImageLoader.this);

    /**
     * 加载请求对象
     */
    public static class ImageRequest {


        /**
         * Returns null once the view has been collected or reset() has run; the weak reference
         * keeps a pending request from holding the view in memory.
         */
        public LThumbnailView getView() {
            return viewRef != null ? viewRef.get() : null;
        }

        /**
         * Static, so all requests share it. The constructor and init both set it to the singleton,
         * and setThread and getThread lock on it.
         */
        static ImageLoader manager;

        public ImageRequest() {
            super();
            manager = ImageLoader.getInstance();
        }

        void notifyResult(int what) {
            manager.postResult(this, what);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        void init(ImageLoader manager, LThumbnailView view,
                  BitmapDecoder decoder) {
            ImageRequest.manager = manager;
            // The request's path comes from the view, not from the path argument of load(). The
            // handler later compares it with the view's current path.
            setPath(view.getImagePath());
            loadTask.setDecoder(decoder);
            viewRef = new WeakReference<LThumbnailView>(view);

            // The view's measured size at request time, which is 0 if the view has not been
            // measured yet.
            setWidth(view.getMeasuredWidth());
            setHeight(view.getMeasuredHeight());

        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setThread(Thread thread) {
            // Locks the same monitor cancelRequest holds, so reading and interrupting the thread
            // cannot interleave with the worker setting or clearing it.
            synchronized (manager) {
                this.thread = thread;
            }
        }

        public Thread getThread() {
            synchronized (manager) {
                return thread;
            }
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }



        /**
         * Clears the view reference, decoder and bitmap before pooling. Path and size are
         * overwritten by the next init.
         */
        void reset() {
            if (viewRef != null) {
                viewRef.clear();
                viewRef = null;
            }
            loadTask.setDecoder(null);
            bitmap = null;
        }

        public LoadTask getLoadTask() {
            return loadTask;
        }

        public String getPath() {
            return path;
        }
        private WeakReference<LThumbnailView> viewRef;

        private LoadTask loadTask = new LoadTask(this);
        private String path;
        private Bitmap bitmap;
        private Thread thread;
        private int height;
        private int width;
    }

    /**
     * 当加载完成后调用
     */
    void recycle(ImageRequest request) {
        // Resetting before offering means a pooled request holds no view or bitmap.
        request.reset();
        requestPool.offer(request);
    }


    public void postResult(ImageRequest request, int what) {
        // Can be called from worker threads: the message is queued to the handler's Looper and
        // handled there.
        handler.obtainMessage(what, request).sendToTarget();
    }

    private static class ResultHandler extends Handler {

        public ResultHandler(ImageLoader manager) {
            managerRef = new WeakReference<ImageLoader>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            // The loader is held weakly; if it has been collected, the message is dropped.
            ImageLoader manager = managerRef.get();
            if(manager == null) {
                return;
            }

            switch (msg.what) {
                case LTHUMB_LOAD_COMPLETED:
                    ImageRequest request = ((ImageRequest) msg.obj);
                    // Both cache hits and fresh decodes are put under the request's path; putting
                    // a hit again moves it to the most recent end of the LRU order.
                    if(request.getPath() != null && request.getBitmap() != null){
                        manager.memoryCache.put(request.getPath(), request.getBitmap());
                    }

                    LThumbnailView view = request.getView();
                    // Draws only if the view still shows this path, so a view rebound to another
                    // image in the meantime skips the stale bitmap.
                    if (view != null && view.getImagePath().equals(request.getPath())) {
                        // 从透明色过渡到图片
                        Drawable first = new ColorDrawable(
                                android.graphics.Color.TRANSPARENT);
                        TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                                first,
                                new BitmapDrawable(view.getResources(), request.getBitmap()) });
                        view.setImageDrawable(td);
                        // Fades from transparent to the bitmap over 200 ms.
                        td.startTransition(200);
                        // The request is recycled only after drawing; a request whose view changed
                        // or was collected stays out of the pool.
                        manager.recycle(request);
                    }

                    break;
                // Caches and draws exactly as COMPLETED does, but never returns the request to the
                // pool.
                case LTHUMB_LOAD_COMPLETED_AGAIN:
                    ImageRequest request2 = ((ImageRequest) msg.obj);

                    if(request2.getPath() != null && request2.getBitmap() != null){
                        manager.memoryCache.put(request2.getPath(), request2.getBitmap());
                    }

                    LThumbnailView view2 = request2.getView();
                    if (view2 != null && view2.getImagePath().equals(request2.getPath())) {
                        // 从透明色过渡到图片
                        Drawable first = new ColorDrawable(
                                android.graphics.Color.TRANSPARENT);
                        TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                                first,
                                new BitmapDrawable(view2.getResources(), request2.getBitmap()) });
                        view2.setImageDrawable(td);
                        td.startTransition(200);
                    }
                    break;
                case LTHUMB_LOAD_CANCELED:
                    break;
                default:
                    break;
            }


        }

        private final WeakReference<ImageLoader> managerRef;
    }

    /**
     * @param view 显示图片的视图
     * @param decoder 图片解码器
     */
    public ImageRequest load(LThumbnailView view,
                             String path, BitmapDecoder decoder) {

        // Reuses a pooled request if one exists; poll returns null when the pool is empty.
        ImageRequest request = requestPool.poll();
        if (request == null) {
            request = new ImageRequest();
        }

        // INSTANCE is this object, since the private constructor runs only in the static block.
        request.init(INSTANCE, view, decoder);


        // Even a cache hit is delivered by a posted message, so the view updates later on the
        // handler thread, not inside this call.
        Bitmap bitmap = memoryCache.get(path);
        if (bitmap != null) {
            request.setBitmap(bitmap);
            request.notifyResult(LTHUMB_LOAD_COMPLETED);
        }else {
            // Waits in taskQueue when all CPU_COUNT workers are busy.
            executor.execute(request.getLoadTask());
        }

        return request;
    }

    public void clearCache() {
        if(memoryCache != null){
            memoryCache.evictAll();
        }
    }


    public void cancelRequest(ImageRequest request, String path) {
        // Acts only if the request still targets this path, so a request already reused for
        // another image is left alone.
        if (request != null && request.getPath().equals(path)) {
            // Holds the same lock as setThread, so the thread read here is either the one decoding
            // now or null.
            synchronized (INSTANCE) {
                Thread thread = request.getThread();
                if (thread != null) {
                    thread.interrupt();
                }
            }
            // Removes the task if it is still queued. This has no effect once the task has
            // started; the interrupt above covers that case.
            INSTANCE.executor.remove(request.getLoadTask());
        }
    }

    public void setPaused(boolean paused) {
        // Resuming wakes every task waiting in LoadTask.run. Pausing needs no notify, because
        // tasks check the flag before decoding.
        synchronized (lock) {
            this.paused = paused;
            if(!this.paused){
                lock.notifyAll();
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }
}
