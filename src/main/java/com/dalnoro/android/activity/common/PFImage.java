/*
 * Holds a decoded picture as either a still Bitmap or an animated Movie, with a type flag choosing
 * which field the accessors use. decodeStream sniffs the first three bytes for the GIF signature:
 * GIF data is read fully into memory and decoded as a Movie, anything else goes to BitmapFactory;
 * null means decoding failed.
 */
package com.dalnoro.android.activity.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;

import com.dalnoro.android.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PFImage
{
  public static final int IMAGE = 0;
  public static final int VIDEO = 1;

  private int _type;
  private Bitmap _bitmap;
  private Movie _movie;

  public PFImage(Bitmap aBitmap)
  {
    _bitmap = aBitmap;
    _type = IMAGE;
  }

  public PFImage(Movie aMovie)
  {
    _movie = aMovie;
    _type = VIDEO;
  }

  public boolean isImage() {
    return _type == IMAGE;
  }

  public boolean isVideo() {
    return _type == VIDEO;
  }

  public Object getImage()
  {
    return isImage() ? _bitmap : _movie;
  }

  public Bitmap getBitmap()
  {
    return _bitmap;
  }

  public Movie getMovie()
  {
    return _movie;
  }

  public int getWidth()
  {
    return isImage() ? _bitmap.getWidth() : _movie.width();
  }

  public int getHeight()
  {
    return isImage() ? _bitmap.getHeight() : _movie.height();
  }

  public static PFImage decodeStream(InputStream aStream) throws IOException
  {
    BufferedInputStream stream = new BufferedInputStream(aStream);
    byte[] buffer = new byte[3];
    // mark and reset let the three header bytes be peeked and then read again by the decoder; if
    // fewer than three arrive, the unread slots stay zero, the GIF test fails and bitmap decoding
    // is tried.
    stream.mark(3);
    stream.read(buffer, 0, 3);
    stream.reset();

    try
    {
      if ((buffer[0] == (byte)'G') && (buffer[1] == (byte)'I') && (buffer[2] == (byte)'F'))
      {
        // Movie.decodeByteArray needs the whole file, so the stream is copied into memory first.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        Util.copy(stream, byteStream);
        byteStream.close();

        byte[] videoData = byteStream.toByteArray();
        Movie movie = Movie.decodeByteArray(videoData, 0, videoData.length);

        if (movie != null)
          return new PFImage(movie);

        return null;
      }

      Bitmap bitmap = BitmapFactory.decodeStream(stream);

      if (bitmap != null)
        return new PFImage(bitmap);
    } finally
    {
      // Closing the buffered wrapper also closes the caller's stream.
      stream.close();
    }

    return null;
  }

  public static PFImage decodeFile(File file) throws IOException
  {
    FileInputStream fileInputStream = new FileInputStream(file);
    PFImage image = decodeStream(fileInputStream);
    fileInputStream.close();

    return image;
  }
}
