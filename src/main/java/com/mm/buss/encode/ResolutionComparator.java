/*
 * Orders resolution name strings from largest to smallest pixel area. Each name is resolved to its
 * standard-0 width and height through ResolutionTransform.GetWidthHeight, so a name outside that
 * table must be in width*height form. Equal areas compare as 0.
 */
package com.mm.buss.encode;

import java.util.Comparator;

public class ResolutionComparator implements Comparator<Object>{
    @Override
    public int compare(Object object1, Object object2){
        int imageSize1 = 0;
        int imageSize2 = 0;
        int res = 0;
        int[] reso1 = new int[2];
        int[] reso2 = new int[2];
        reso1 = ResolutionTransform.GetWidthHeight((String)object1, 0);
        reso2 = ResolutionTransform.GetWidthHeight((String)object2, 0);

        imageSize1 = reso1[0] * reso1[1];
        imageSize2 = reso2[0] * reso2[1];

        if(imageSize1 > imageSize2){
            res = -1;
        }else if(imageSize1 == imageSize2){
            res = 0;
        }else{
            res = 1;
        }

        return res;
    }
}
