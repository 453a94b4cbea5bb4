/*
 * Describes one PFImageLoader job, assembled through Builder: a source path, the targets to notify
 * and an optional cache type.
 */
package com.dalnoro.android.data.imageloader;

import com.dalnoro.android.activity.common.PFImageView;
import com.dalnoro.android.data.ImageCache;

import java.util.ArrayList;

public class PFImageLoaderRequest
{
	private String path;
	private ArrayList<PFImageLoaderTarget> targets;
	private boolean usingCache;
	private ImageCache.Type cacheType;

	private PFImageLoaderRequest(PFImageLoaderRequest.Builder builder)
	{
		this.path = builder.path;
		// The list is the builder's own, not a copy, so targets added to the same Builder after
		// build() also reach this request.
		this.targets = builder.targets;
		this.usingCache = builder.usingCache;
		this.cacheType = builder.cacheType;
	}

	public String getPath()
	{
		return path;
	}

	public ArrayList<PFImageLoaderTarget> getTargets()
	{
		return targets;
	}

	public boolean isUsingCache()
	{
		return usingCache;
	}

	public ImageCache.Type getCacheType()
	{
		return cacheType;
	}

	public static class Builder
	{
		private String path;
		private ArrayList<PFImageLoaderTarget> targets;
		private boolean usingCache;
		private ImageCache.Type cacheType;

		public Builder(String path)
		{
			// Starts empty; a request with no targets still runs the download but notifies nobody.
			this.targets = new ArrayList<PFImageLoaderTarget>();
			this.path = path;
		}

		public PFImageLoaderRequest.Builder addPFImageViewTarget(PFImageView target)
		{
			this.targets.add(new PFImageViewPFImageLoaderTarget(target));
			return this;
		}

		public PFImageLoaderRequest.Builder addTarget(PFImageLoaderTarget target)
		{
			this.targets.add(target);
			return this;
		}

		/**
		 * Without this call, usingCache stays false and cacheType null, so the loader downloads
		 * and decodes the image on every request.
		 */
		public PFImageLoaderRequest.Builder usingCacheType(ImageCache.Type cacheType)
		{
			this.cacheType = cacheType;
			this.usingCache = true;
			return this;
		}

		public PFImageLoaderRequest build()
		{
			return new PFImageLoaderRequest(this);
		}
	}
}
