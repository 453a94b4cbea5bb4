package com.dalnoro.android.util.imageload;

import android.content.Context;
import android.widget.ImageView;

import com.dalnoro.android.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Класс загрузчика изображений.
 */
public class ImageLoader {
    private final Context _context;
    /**
     * Running loads are keyed by the name from getFileNameForPath, so there is at most one task
     * per name.
     */
    private Map<String, ImageLoaderThread> _threadHash;

    public ImageLoader(final Context context) {
        this._context = context;
        _threadHash = new HashMap<String, ImageLoaderThread>();
    }

    /**
     * Загружает изображения.
     * Сначала, если не сохранено изображение в папке cache, то загружает. Потом устанавливает изображение во view.
     *
     * @param view         View. Если null, то изображение во view не устанавливает.
     * @param urlOrPath    путь изображения.
     * @param isSquare     флаг, чтобы сделать изображение квадратным.
     * @param imageLoadCompletedListener ImageLoaderThread.OnLoadImageCompletedListener. Можно обрабатывать загруженное изображение до вызова view.setImage(). Можно null.
     * @return Поток ImageLoaderThread. Можно его отменить или асинхронно получить Bitmap.
     */
    public synchronized ImageLoaderThread loadImage(final ImageView view, final String urlOrPath, final boolean isSquare, final ImageLoaderThread.OnLoadImageCompletedListener imageLoadCompletedListener) {
        ImageLoaderThread result = null;
        final String fileName = ImageLoadUtil.getFileNameForPath(urlOrPath);
        // A running task for the same name is reused. Its view and listener are replaced by the
        // new ones, and no second download starts.
        if (_threadHash.containsKey(fileName)) {
            result = _threadHash.get(fileName);
            if (result != null) {
                result.setView(view);
                result.setListener(imageLoadCompletedListener);
            }
            Logger.error("Thread cache");
        } else {
            result = loadImageFromFileOrFromInternet(view, urlOrPath, isSquare, imageLoadCompletedListener);
        }
        return result;
    }

    /**
     * Defaults: not square, and no listener.
     */
    public synchronized ImageLoaderThread loadImage(final ImageView view, final String urlOrPath) {
        return loadImage(view, urlOrPath, false);
    }

    public synchronized ImageLoaderThread loadImage(final ImageView view, final String urlOrPath, final boolean isSquare) {
        return loadImage(view, urlOrPath, isSquare, null);
    }

    /**
     * With no view, the bitmap reaches only the listener.
     */
    public synchronized ImageLoaderThread loadImage(final String urlOrPath, final boolean isSquare, final ImageLoaderThread.OnLoadImageCompletedListener imageLoadCompletedListener) {
        return loadImage(null, urlOrPath, isSquare, imageLoadCompletedListener);
    }

    /**
     * Создает поток загрузки изображений из файла или сети.
     */
    private ImageLoaderThread loadImageFromFileOrFromInternet(final ImageView view, final String urlOrPath, final boolean isSquare, final ImageLoaderThread.OnLoadImageCompletedListener imageLoadCompletedListener) {
        final String fileName = ImageLoadUtil.getFileNameForPath(urlOrPath);
        final ImageLoaderThread[] task = new ImageLoaderThread[1];
        // The task removes its own map entry when runTask finishes, under the loader's lock, and
        // leaves an entry that a later request for the same name put in its place.
        ImageLoaderThread result = new ImageLoaderThread(_context.getCacheDir(), view, urlOrPath, isSquare, imageLoadCompletedListener, new ImageLoaderThread.FinishRunListener() {
            public void onFinishRun() {
                synchronized (ImageLoader.this) {
                    if (_threadHash.get(fileName) == task[0]) {
                        _threadHash.remove(fileName);
                    }
                }
            }
        });
        task[0] = result;
        // The task is stored before execute, so a request for the same path that comes next finds
        // this task.
        _threadHash.put(fileName, result);
        result.execute();
        return result;
    }

    /**
     * Метод прерывает загрузку изображения, если она идёт.
     *
     * @param urlOrPath путь изображения(имя).
     */
    public synchronized void interruptLoadingIfExist(final String urlOrPath) {
        final String fileName = ImageLoadUtil.getFileNameForPath(urlOrPath);
        ImageLoaderThread value = _threadHash.get(fileName);
        if (value != null) {
            try {
                // Cancels with interrupt and drops the entry. Exceptions from cancel are ignored.
                value.cancel(true);
                _threadHash.remove(fileName);
            } catch (Exception e) {
            }
        }
    }
}
