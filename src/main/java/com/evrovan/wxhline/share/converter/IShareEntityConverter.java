/*
 * Contract for turning a shareable entity into ShareParams for a named share target, and for
 * giving its link and whether that link is shortened.
 */
package com.evrovan.wxhline.share.converter;

import com.evrovan.wxhline.share.IShareable;
import com.evrovan.wxhline.share.core.ShareParams;

public interface IShareEntityConverter<T extends IShareable> {
    
    public ShareParams convert(String shareTo, T entity);
    
    public String getUrl(T entity);
    
    public boolean needTinyUrl(T entity);
    
}
