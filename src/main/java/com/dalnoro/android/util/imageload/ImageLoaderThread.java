package com.dalnoro.android.util.imageload;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Класс потока загрузчика изображений.
 * Сначала, если не сохранено изображение в папке cache, то загружает. Потом устанавливает изображение во view.
 * Если загрузить не удалось, то ничего не делает.
 * Относительный путь изображения дополняется адресом сервера API.
 * Изображение нужно сохранить в папке cache, куда внеешние приложения не имеют доступ.
 * Имя файла - буквы и цифры из пути изображения.
 */
public class ImageLoaderThread extends AsyncTaskEx<Void, Void, Void> {
    /**
     * Для отладки. Узнать, сколько потоков загрузки не завершились.
     */
    private static long numberThread = 0;

    private File _cacheDir;
    private String _path;
    private ImageView _view;
    private OnLoadImageCompletedListener _listener;
    private boolean _isSquare;
    private final ImageLoaderThread.FinishRunListener _finishRunListener;
    private String _fileName;

    /**
     * Конструктор.
     *
     * @param cacheDir адрес папки, где сохранены изображения
     * @param view     ImageView, куда установится изображение.
     * @param path     путь изображения(имя).
     * @param isSquare если true, то изображение должно быть квадратным.
     * @param listener OnLoadImageCompletedListener загрузки изображения.
     */
    public ImageLoaderThread(File cacheDir, ImageView view, String path, boolean isSquare, OnLoadImageCompletedListener listener, final ImageLoaderThread.FinishRunListener finishRunListener) {
        init(cacheDir, view, path, isSquare);
        this._listener = listener;
        this._finishRunListener = finishRunListener;
        // Counts constructed tasks minus finalized ones. The value is only logged.
        numberThread++;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.debug("finalize() thread. was " + numberThread);
        numberThread--;
    }

    /**
     * Установка значений. Имя файла изображения.
     *
     * @param cacheDir адрес папки, где сохранены изображения
     * @param view     ImageView, куда установится изображение.
     * @param path     путь изображения(имя).
     * @param isSquare если true, то изображение должно быть квадратным.
     */
    private void init(File cacheDir, ImageView view, String path, boolean isSquare) {
        _cacheDir = cacheDir;
        _path = path;
        _view = view;
        _isSquare = isSquare;
        _fileName = ImageLoadUtil.getFileNameForPath(_path);
    }

    public void runTask() {
        // Cancellation is checked again before each costly step. A task cancelled before it starts
        // never calls onFinishRun.
        if (!isCancelled()) {
            File file = new File(_cacheDir, _fileName);
            Bitmap bmp;
            // A cached file is used only if its header decodes to a positive size; otherwise the
            // image is downloaded.
            if (file.exists() && ImageLoadUtil.isCorrectImageFromFile(file) && !isCancelled()) {
                if (_isSquare) {
                    // The target square comes from the intrinsic size of the drawable currently in
                    // the view. Without one it is 0, and the bitmap's shorter side is used. The
                    // view is read once, as setView may change it meanwhile.
                    ImageView view = _view;
                    int width = (view != null && view.getDrawable() != null) ? view.getDrawable().getIntrinsicWidth() : 0;
                    int height = (view != null && view.getDrawable() != null) ? view.getDrawable().getIntrinsicHeight() : 0;
                    bmp = ImageLoadUtil.getSquareBitmap(file.getPath(), width, height);
                } else {
                    bmp = ImageLoadUtil.decodeFile(file);
                }
            } else if (!isCancelled()) {
                bmp = downloadImage();
            } else {
                bmp = null;
            }
            if (bmp != null && !isCancelled()) {
                // The listener runs on the background thread, before the bitmap is posted to the
                // view.
                if (_listener != null) {
                    _listener.onLoadImageCompleted(bmp);
                }
                final Bitmap finalBmp = bmp;
                // Read once, as setView may change it meanwhile.
                final ImageView finalView = _view;
                if (finalView != null) {
                    // setImageBitmap must run on the UI thread, so it is posted to the view.
                    finalView.post(new Runnable() {
                        final WeakReference<ImageView> viewReference = new WeakReference<ImageView>(finalView);

                        public void run() {
                            ImageView view = viewReference.get();
                            if (view != null) {
                                view.setImageBitmap(finalBmp);
                            }
                        }
                    });
                }
            }
            // This is also called when no bitmap was obtained, so the loader's map entry is
            // released.
            _finishRunListener.onFinishRun();
        }
    }

    /**
     * Returns null on a malformed URL, an I/O error or OutOfMemoryError.
     */
    private Bitmap downloadImage() {
        Bitmap bmp = null;
        HttpURLConnection connection = null;
        try {
            // "https" is tested first because it also starts with "http". Any other path is
            // treated as relative and gets the server address prepended.
            if (_path.startsWith("https")) {
                connection = (HttpsURLConnection) new URL(_path).openConnection();
            } else if (_path.startsWith("http")) {
                connection = (HttpURLConnection) new URL(_path).openConnection();
            } else {
                connection = (HttpURLConnection) new URL("http://api.imagehost.example" + _path).openConnection();
            }
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            File file = new File(_cacheDir, _fileName);
            // The response is saved to the cache file before decoding, so later loads of the same
            // path can read it from disk.
            Util.saveInputStreamToFile(connection.getInputStream(), file);
            if (_isSquare) {
                ImageView view = _view;
                int width = (view != null) ? (view.getDrawable() != null ? view.getDrawable().getIntrinsicWidth() : 0) : 0;
                int height = (view != null) ? (view.getDrawable() != null ? view.getDrawable().getIntrinsicHeight() : 0) : 0;
                bmp = ImageLoadUtil.getSquareBitmap(file.getPath(), width, height);
            } else {
                bmp = ImageLoadUtil.decodeFile(file);
            }
        } catch (MalformedURLException e) {
            Logger.debug(e.getMessage(), e);
        } catch (IOException e) {
            Logger.debug(e.getMessage(), e);
        } catch (OutOfMemoryError e) {
            Logger.debug(e.getMessage(), e);
        } finally {
            // The connection is closed on every exit path.
            if (connection != null)
                connection.disconnect();
        }
        return bmp;
    }

    public synchronized void setView(ImageView view) {
        this._view = view;
    }

    public synchronized void setListener(final OnLoadImageCompletedListener listener) {
        this._listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        runTask();
        return null;
    }

    public interface FinishRunListener {
        public void onFinishRun();
    }

    /**
     * Слушатель окончания загрузки изображения
     */
    public interface OnLoadImageCompletedListener {
        /**
         * Вызывается, если изображение было получено.
         *
         * @param bitmap изображение.
         */
        public void onLoadImageCompleted(Bitmap bitmap);
    }
}
