/*
 * Maps each SocialNetwork to one lazily created SocialCore, kept in static fields for the life of
 * the process, and gives each network its title string and icon resource. getSocialCore is
 * synchronized, so concurrent first calls still create a single core per network.
 */
package com.dalnoro.android.social.common;

import com.dalnoro.android.R;
import com.dalnoro.android.social.flickr.FlickrCore;
import com.dalnoro.android.social.mailru.MailRuCore;
import com.dalnoro.android.social.odnoklassniki.OkCore;
import com.dalnoro.android.social.vkontakte.VkCore;

public class SocialManager {

	public static enum SocialNetwork {
		/**
		 * Order matters: screens pass networks to each other as ordinals, so reordering or
		 * inserting constants changes what an ordinal in an intent extra means, and 0 is the
		 * default read as FACEBOOK.
		 */
		FACEBOOK(R.string.facebook, R.drawable.social_facebook), VKONTAKTE(R.string.vkontakte, R.drawable.social_vk), FLICKR(R.string.flickr, R.drawable.social_flickr), ODNOKLASSNIKI(R.string.odnoklassniki, R.drawable.social_odnoklassniki), MAILRU(R.string.mailru, R.drawable.social_mailru);
		
		private int titleResource;
		private int drawableResource;
		
		private SocialNetwork(int titleResource, int drawableResource) {
			this.titleResource = titleResource;
			this.drawableResource = drawableResource;
		}
		
		public int getTitleResource() {
			return titleResource;
		}

		public int getDrawableResource() {
			return drawableResource;
		}

	}

	private static SocialCore _vkontakte = null;	
	private static FlickrCore _flickr = null;
	private static MailRuCore _mailru = null;
	private static OkCore _okCore = null;
	
	public static synchronized SocialCore getSocialCore(SocialNetwork socialNetwork) {
		SocialCore socialCore = null;
		switch (socialNetwork) {
		
		case VKONTAKTE:
			if (_vkontakte == null) _vkontakte = new VkCore();
			socialCore = _vkontakte;			
			break;
			
		case FLICKR:
			if (_flickr == null) _flickr = new FlickrCore();
			socialCore = _flickr;
			break;
			
		case MAILRU:
			if (_mailru == null) _mailru = new MailRuCore();
			socialCore = _mailru;
			break;
			
			case ODNOKLASSNIKI:
				if (_okCore == null) _okCore = new OkCore();
				socialCore = _okCore;
				break;
			
		// FACEBOOK has no case and reaches this branch, so callers get null for it.
		default:
			socialCore = null;
			break;
		}
	
		return socialCore;		
	}


}
