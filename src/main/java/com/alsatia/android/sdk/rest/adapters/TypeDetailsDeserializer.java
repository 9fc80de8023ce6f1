/*
 * Turns a JSON object that carries a "type" string and a "details" member into a BaseTypeDetails
 * whose details field holds a POJO chosen by that type. deserialize reads the type, has
 * getClassForType map it to a class, lets getDetailsObj parse the details member through the Gson
 * context, then parses the whole object with the stored Gson and replaces its details with the
 * typed result. Both helpers are protected, so a subclass can change the mapping or how details
 * are parsed.
 */
package com.alsatia.android.sdk.rest.adapters;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.pojo.events.EventPojo;
import com.alsatia.android.sdk.rest.pojo.social.BaseTypeDetails;
import com.alsatia.android.sdk.rest.pojo.social.post.LinkSocialPostPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.PhotoSocialPostPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.TextSocialPostPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.VideoSocialPostPojo;
import com.alsatia.android.sdk.utils.LoggerSdk;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TypeDetailsDeserializer implements JsonDeserializer<BaseTypeDetails> {

	protected Gson mInternalGson; // gson to parse non 'details' fields
	
	public TypeDetailsDeserializer(Gson stockGson) {
		mInternalGson = stockGson;
	}
	
	@Override
	public BaseTypeDetails deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Gson's getAsJsonObject throws IllegalStateException when the element is not a JSON
		// object, such as an array or a primitive.
		JsonObject root = json.getAsJsonObject();
		// If the "type" member is absent, get returns null and getAsString throws
		// NullPointerException, so every input must carry a type.
		final String type = root.get("type").getAsString();
		final Class detailsClass = getClassForType(type);
		// Details are parsed first, through the context, so any adapters registered on the outer
		// Gson apply to the nested POJO.
		Object details = getDetailsObj(context, root.get("details"), type, detailsClass, typeOfT);
		
		// The whole object goes through mInternalGson rather than the context; handing it back to
		// the context could dispatch to this same deserializer again if typeOfT is registered to
		// it. fromJson builds an instance of typeOfT, and the cast throws ClassCastException if
		// that type is not a BaseTypeDetails.
		BaseTypeDetails res = BaseTypeDetails.class.cast(mInternalGson.fromJson(json, typeOfT));
		// Overwrites whatever mInternalGson put into details, which knew nothing of the "type"
		// member, with the POJO parsed for that type.
		res.details = details;
		
		return res;
	}
	
	/**
	 * Returns the POJO class for the given type identifier string.
	 * 
	 * @param type the social type identifier
	 * @return the POJO class
	 */
	protected Class getClassForType(final String type) {
		Class c;
		// A string switch compares with equals, so matching is case-sensitive: "Photo" falls to
		// the default branch.
		switch (type) {
			case "playable": {
				c = PlayablePojo.class;
				break;
			}
			case "album": {
				c = AlbumPojo.class;
				break;
			}
			case "artist": {
				c = ArtistPojo.class;
				break;
			}
			case "event": {
				c = EventPojo.class;
				break;
			}
			case "text": {
				c = TextSocialPostPojo.class;
				break;
			}
			case "user": {
				c = UserPojo.class;
				break;
			}
			// social-specific
			case "photo": {
				c = PhotoSocialPostPojo.class;
				break;
			}
			case "link": {
				c = LinkSocialPostPojo.class;
				break;
			}
			case "video": {
				c = VideoSocialPostPojo.class;
				break;
			}
			// Unknown types are logged and mapped to Object.class; Gson then parses details into
			// its generic maps, lists and primitives instead of failing.
			default: {
				LoggerSdk.e("Unknown social type: " + type);
				c = Object.class;
				break;
			}
		}

		return c;
	}

	/**
	 * Extracts the details object from the details {@link com.google.gson.JsonElement}.
	 * 
	 * @return the details object
	 */
	protected Object getDetailsObj(JsonDeserializationContext context, JsonElement details, String detailsType, Class detailsClass, Type gsonTarget) {
		// A missing "details" member yields null without calling the context. Only details and
		// detailsClass are read here; a subclass override also receives the type string and target
		// type.
		return (details == null) ? null : context.deserialize(details, detailsClass);
	}
}
