/*
 * Self-typed interface: T is the implementing class, so the converter it returns takes exactly
 * that type.
 */
package com.evrovan.wxhline.share;

import com.evrovan.wxhline.share.converter.IShareEntityConverter;

// Something the share dialog can share: it names the converter that turns it into share params.
public interface IShareable<T extends IShareable> {

    IShareEntityConverter<T> createShareParamConverter();
}
