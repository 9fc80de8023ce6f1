/*
 * Groups the enums the SDK uses for API values: stream types, video and audio qualities, user and
 * artist subscriptions, user types and picture sizes. Every enum except PictureSize overrides
 * toString to return toLowerCase. toLowerCase passes the declared constant name, taken from
 * Enum.toString through super, to TextUtils.machineToLowerCase. As a result, string concatenation
 * or formatting of a constant gives that converted form, not the declared name. PictureSize
 * instead maps each constant to a pixel size.
 */
package com.alsatia.android.sdk.rest.constants;

import com.alsatia.android.sdk.utils.TextUtils;

public class SdkConstants
{

	public static enum StreamType {AUDIO, VIDEO, EXTERNAL_VIDEO;
		@Override
		public String toString() {
			// Delegating to toLowerCase keeps toString and toLowerCase in step, so both give the
			// same text for a constant.
			return toLowerCase();
		}
		
		
		public String toLowerCase() {
			// super.toString() is required here: calling toString() would re-enter the override
			// above and recurse until the stack overflows.
			return TextUtils.machineToLowerCase(super.toString());
		}
		
	};
	
	/** Video quality identifiers. */
	public static enum VideoQuality{
		MP4_H264BP30_AACLC_360P,
		MP4_H264MP31_AACLC_360P,
		MP4_H264HP42_AACLC_360P,
		MP4_H264BP30_AACLC_480P,
		MP4_H264MP31_AACLC_480P,
		MP4_H264HP42_AACLC_480P,
		MP4_H264BP30_AACLC_720P,
		MP4_H264MP31_AACLC_720P,
		MP4_H264HP42_AACLC_720P,
		MP4_H264BP30_AACLC_1080P,
		MP4_H264HP42_AACLC_1080P;
		
		@Override
		public String toString() {
			return toLowerCase();
		}
		public String toLowerCase() {
			// Same pattern as the other enums: super.toString() yields the declared name, for
			// example MP4_H264BP30_AACLC_360P, before conversion.
			return TextUtils.machineToLowerCase(super.toString());
		}
	};
	
	/** Audio quality identifiers. */
	public static enum AudioQuality{
		MP3_128K, OGG_VORBIS_Q2,
		MP3_192K, OGG_VORBIS_Q5,
		MP3_320K, OGG_VORBIS_Q9,
		FLAC;
		@Override
		public String toString() {
			return toLowerCase();
		}
		public String toLowerCase() {
			return TextUtils.machineToLowerCase(super.toString());
		}
	};
	
	/** User subscription types; {@link #toString()} gives the lower-case API value. */
	public static enum UserSubscription {STANDARD, PREMIUM;
		@Override
		public String toString() {
			return toLowerCase();
		}
		public String toLowerCase() {
			return TextUtils.machineToLowerCase(super.toString());
		}
	};
	
	/** Artist subscription types; {@link #toString()} gives the lower-case API value. */
	public static enum ArtistSubscription {STANDARD, PRO;
		@Override
		public String toString() {
			return toLowerCase();
		}
		public String toLowerCase() {
			return TextUtils.machineToLowerCase(super.toString());
		}
	};

	
	/** UserType {"USER", "ARTIST"}. */
	public enum UserType {USER, ARTIST;
		@Override
		public String toString() {
			return toLowerCase();
		}
		
		
		public String toLowerCase() {
			return TextUtils.machineToLowerCase(super.toString());
		}
		
	};
	
	/** Picture sizes; {@link #getSizePx()} gives the size in pixels, 400 by default. */
	public enum PictureSize {SIZE_25,SIZE_50,SIZE_75,SIZE_100, SIZE_150, SIZE_250, SIZE_400, SIZE_800, SIZE_1080;
		public int getSizePx(){
			// The 400 starting value only matters for a constant without a case; every current
			// constant has one, so SIZE_1080 returns 1080 and SIZE_25 returns 25.
			int size = 400;
			switch (this){
				case SIZE_25:
					size = 25;
					break;
				case SIZE_50:
					size = 50;
					break;
				case SIZE_75:
					size = 75;
					break;
				case SIZE_100:
					size = 100;
					break;
				case SIZE_150:
					size = 150;
					break;
				case SIZE_250:
					size = 250;
					break;
				case SIZE_400:
					size = 400;
					break;
				case SIZE_800:
					size = 800;
					break;
				case SIZE_1080:
					size = 1080;
					break;
				default:
					break;
			}
			return size;
		}
		
	};
	
}
