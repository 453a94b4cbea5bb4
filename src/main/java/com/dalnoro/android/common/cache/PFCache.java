/*
 * Keeps categories, full effects, preview bitmaps, and effect or example images as files under the
 * app cache directory. Each file is indexed by a DAO cache record holding an update stamp, a key,
 * the file path and a type number. Saves write the file first and then the record. Loads look the
 * record up by type and key, and read the file only if the record's stamp is not older than the
 * object's current one. Misses, stale records and missing files return null. Type 1 holds
 * categories, 2 full effects, 3 previews, and 4 both effect images and example images.
 */
package com.dalnoro.android.common.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.util.DisplayMetrics;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.common.CategoryIO;
import com.dalnoro.android.common.EffectIO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.examples.obj.PFExampleImage;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.preview.obj.EffectFull;
import com.dalnoro.android.util.PFImage;
import com.dalnoro.android.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PFCache {
	
	/**
	 * Read and write the category and effect files; each loader receives an opened stream.
	 */
	private CategoryIO _categoryIO;
	private EffectIO _effectIO;
	
	public PFCache() {
		_categoryIO = new CategoryIO();
		_effectIO = new EffectIO();
	}
	
	
	public List<Effect> loadCategory(Category category) throws PFException, PFNotFoundException {
		List<Effect> list = null;
		// Type 1 records, keyed by the category key, are the ones saveCategory writes.
		CacheRecord cacheRecord = PFApp.getApp().getDao().loadCacheRecord(1, category.getKey());
		// Equal stamps count as fresh; a record older than the category's update leaves list null.
		if (cacheRecord != null && cacheRecord.getDUpdate().compareTo(category.getDUpdate()) >= 0) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(cacheRecord.getPath());
			} catch (FileNotFoundException e) {
				return list;
			}
			list = _categoryIO.loadEffectList(fis);
		}
		return list;
	}
	
	public void saveCategory(Category category, List<Effect> effectList) throws PFException, PFNotFoundException {
		// A category keyed "abc" is written to <cache dir>/category/abc.xml, so saving again
		// overwrites the same file.
		String path = PFApp.getApp().getOurCacheDir().getAbsolutePath() + "/category/" + category.getKey() + ".xml";
		try {
			_categoryIO.saveEffectList(effectList, category.getCount(), new FileOutputStream(path));
			// The record is saved only after the list was written. If the path cannot be opened,
			// the error is printed and no record is saved.
			PFApp.getApp().getDao().saveCacheRecord(new CacheRecord(category.getDUpdate(), category.getKey(), path, 1));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public EffectFull loadEffectFull(Effect effect) {
		EffectFull eff = null;
		CacheRecord cacheRecord = PFApp.getApp().getDao().loadCacheRecord(2, effect.getKey());
		// A null update stamp on the effect accepts any cached record.
		if (cacheRecord != null && (effect.getDUpdate() == null ||  cacheRecord.getDUpdate().compareTo(effect.getDUpdate()) >= 0)) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(cacheRecord.getPath());
			} catch (FileNotFoundException e) {
				return eff;
			}
			try {
				// Read failures are swallowed and reported as a null result, the same as a miss.
				eff = _effectIO.loadEffectFull(fis);
			} catch (PFException e) {
			} catch (PFNotFoundException e) {}
		}
		return eff;
	}


	public void saveEffectFull(EffectFull effect) throws PFException, PFNotFoundException {
		String path = PFApp.getApp().getOurCacheDir().getAbsolutePath() + "/effect/" + effect.getKey() + ".xml";
		try {
			_effectIO.saveEffectFull(effect, new FileOutputStream(path));
			PFApp.getApp().getDao().saveCacheRecord(new CacheRecord(effect.getDUpdate(), effect.getKey(), path, 2));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public Bitmap loadEffectPreview(EffectFull effect) {
		Bitmap effPrev = null;
		CacheRecord cacheRecord = PFApp.getApp().getDao().loadCacheRecord(3, effect.getKey());
		if (cacheRecord != null && (effect.getDUpdate() == null ||  cacheRecord.getDUpdate().compareTo(effect.getDUpdate()) >= 0)) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(cacheRecord.getPath());
			} catch (FileNotFoundException e) {
				return effPrev;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Marks the decoded bitmap as medium density.
			options.inDensity = DisplayMetrics.DENSITY_MEDIUM; 
			effPrev = BitmapFactory.decodeStream(fis, null, options);
			try {
				fis.close();
			} catch (IOException e) {
			}
		}
		return effPrev;
	}
	
	public void saveEffectPreview(EffectFull effect, Bitmap effPrev) throws PFNotFoundException {
		if (effPrev != null) {
			// Previews get a .tmp name next to the effect's .xml file and are recorded as type 3.
			String path = PFApp.getApp().getOurCacheDir().getAbsolutePath() + "/effect/" + effect.getKey() + ".tmp";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);
				// PNG is lossless, so the quality value has no effect.
				effPrev.compress(Bitmap.CompressFormat.PNG, 100, fos);
				PFApp.getApp().getDao().saveCacheRecord(new CacheRecord(effect.getDUpdate(), effect.getKey(), path, 3));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}


	public void saveEffectMovie(EffectFull effect, String switchValue, byte[] movieBytes) throws PFNotFoundException {
		if (movieBytes != null) {
			// The .gmp extension is what loadEffectImage later checks to decode the file as a
			// Movie.
			String path = PFApp.getApp().getOurCacheDir().getAbsolutePath() + "/effect/img_" + effect.getKey() + "-" + switchValue + ".gmp";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);
				fos.write(movieBytes);
				// Movies and still images share type 4 and the key effectKey_switchValue, with '_'
				// in the record key but '-' in the file name.
				PFApp.getApp().getDao().saveCacheRecord(new CacheRecord(effect.getDUpdate(), effect.getKey() + "_" + switchValue, path, 4));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		
	}
	
	public void saveEffectImage(EffectFull effect, String switchValue, Bitmap bitmap) throws PFNotFoundException {
		if (bitmap != null) {
			String path = PFApp.getApp().getOurCacheDir().getAbsolutePath() + "/effect/img_" + effect.getKey() + "-" + switchValue + ".tmp";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				PFApp.getApp().getDao().saveCacheRecord(new CacheRecord(effect.getDUpdate(), effect.getKey() + "_" + switchValue, path, 4));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}
	
	public String saveExampleImage(EffectFull effect, String exKey, Bitmap bitmap) throws PFNotFoundException {
		String path = null;
		if (bitmap != null) {
			// Same naming scheme as saveEffectImage, with the example key in place of the switch
			// value; the method returns this path, or null when no bitmap was given.
			path = PFApp.getApp().getOurCacheDir().getAbsolutePath() + "/effect/img_" + effect.getKey() + "-" + exKey + ".tmp";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				PFApp.getApp().getDao().saveCacheRecord(new CacheRecord(effect.getDUpdate(), effect.getKey() + "_" + exKey, path, 4));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return path;
	}
	
	public PFExampleImage loadExampleImage(EffectFull effect, String exKey) throws IOException {
		PFExampleImage image = null;
		// Looks up the type 4 record that saveExampleImage writes under effectKey_exKey.
		CacheRecord cacheRecord = PFApp.getApp().getDao().loadCacheRecord(4, effect.getKey() + "_" + exKey);
		if (cacheRecord != null && (effect.getDUpdate() == null ||  cacheRecord.getDUpdate().compareTo(effect.getDUpdate()) >= 0)) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(cacheRecord.getPath());
			} catch (FileNotFoundException e) {
				return image;
			}
			Bitmap bitmap = Util.getBitmapFromStream(fis);
			if (bitmap != null)
				image = new PFExampleImage(bitmap, cacheRecord.getPath());
		}
		return image;
	}
	
	
	public PFImage loadEffectImage(EffectFull effect, String switchValue) throws IOException {
		PFImage image = null;
		CacheRecord cacheRecord = PFApp.getApp().getDao().loadCacheRecord(4, effect.getKey() + "_" + switchValue);
		if (cacheRecord != null && (effect.getDUpdate() == null ||  cacheRecord.getDUpdate().compareTo(effect.getDUpdate()) >= 0)) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(cacheRecord.getPath());
			} catch (FileNotFoundException e) {
				return image;
			}
			// The extension picks the decoder: .gmp files are read fully into a byte array and
			// decoded as a Movie, and anything else as a Bitmap.
			if (cacheRecord.getPath().endsWith("gmp")) {
				Movie movie = Util.getMovieFromByteArray(Util.copyStreamToByteArr(fis));
				if (movie != null)
					image = new PFImage(movie);
			} else {
				Bitmap bitmap = Util.getBitmapFromStream(fis);
				if (bitmap != null)
					image = new PFImage(bitmap);
			}
		}
		return image;
	}



}
