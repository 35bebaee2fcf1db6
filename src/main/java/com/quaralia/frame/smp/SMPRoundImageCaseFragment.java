/*
 * Shows Universal Image Loader loading from four source schemes into four image views: a web
 * address, a file path, a drawable id and an asset. It also loads the first web image into
 * roundImageView. Every call takes its display options from FrmAction with the same placeholder
 * drawable.
 */
package com.quaralia.frame.smp;

import android.os.Bundle;
import android.widget.ImageView;

import com.quaralia.frame.R;
import com.quaralia.frame.action.FrmAction;
import com.quaralia.frame.actys.SMPBaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SMPRoundImageCaseFragment extends SMPBaseFragment {


    ImageView roundImageView;
    ImageView ivItem1,ivItem2,ivItem3,ivItem4;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.smp_roundimagecase);

        ivItem1 = (ImageView) findViewById(R.id.ivItem1);
        ivItem2 = (ImageView) findViewById(R.id.ivItem2);
        ivItem3 = (ImageView) findViewById(R.id.ivItem3);
        ivItem4 = (ImageView) findViewById(R.id.ivItem4);

        roundImageView = (ImageView) findViewById(R.id.roundImageView);

        // The shared singleton must already be initialized with a configuration, or displayImage
        // throws IllegalStateException.
        ImageLoader imageLoader = ImageLoader.getInstance();

        // From url
        imageLoader.displayImage("http://img4.duitang.com/uploads/item/201508/10/20150810161432_5ujhU.thumb.224_0.jpeg", ivItem1, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));
        // From file
        imageLoader.displayImage("file:///sdcard/epointapp/upload/20151230111541.jpg", ivItem2, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));
        // From drawable
        imageLoader.displayImage("drawable://2131361792", ivItem3, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));
        // From assets
        imageLoader.displayImage("assets://reply-heads.jpg", ivItem4, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));

        // The same web address as ivItem1, so both views request one image, each with its own
        // options object.
        imageLoader.displayImage("http://img4.duitang.com/uploads/item/201508/10/20150810161432_5ujhU.thumb.224_0.jpeg", roundImageView, FrmAction.getImageLoaderOptions(R.drawable.img_man_head_bg));
    }
}
