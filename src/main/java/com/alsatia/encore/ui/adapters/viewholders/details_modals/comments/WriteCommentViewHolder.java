/*
 * Row for writing a comment, with the active context's picture, a text box and a send button, all
 * exposed as public fields for outside code to wire up. The picture is requested once in the
 * constructor and bind does nothing, so the row looks the same whatever item it is bound to.
 */
package com.alsatia.encore.ui.adapters.viewholders.details_modals.comments;

import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.text.EncoreEditText;
import com.alsatia.android.sdk.rest.pojo.account.ContextPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.squareup.picasso.RequestCreator;

public class WriteCommentViewHolder extends RecyclerViewHolder {

    public ImageView userPic;
    public EncoreEditText commentBox;
    public ImageButton sendBtn;

    private final int mPicSize;

    public WriteCommentViewHolder(View itemView, int viewType, ContextPojo activeContext) {
        super(itemView, viewType);
        userPic = (ImageView) itemView.findViewById(R.id.user_pic);
        commentBox = (EncoreEditText) itemView.findViewById(R.id.comment_box);
        sendBtn = (ImageButton) itemView.findViewById(R.id.btn_send);
        mPicSize = ConversionUtils.convertDpToPx(48.0F, itemView.getContext());

        // Preload pic
        Uri picUrl = SdkHelper.Contexts.getPicturePath(activeContext, mPicSize);
        // Placeholder and error both use the small user drawable at 48 dp converted to pixels;
        // unlike the comment rows, no load priority is set.
        RequestCreator coverRequest = PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(), picUrl, R.drawable.ph_user_small,
                mPicSize);
        coverRequest.placeholder(R.drawable.ph_user_small).error(R.drawable.ph_user_small)
                .into(userPic);
    }

    @Override
    public void bind(Object item) {

    }
}
