package com.evrovan.wxhline.base.adapter;

/**
 * 传给{@link ViewHolder#onBind}的绑定对象的标记接口。
 */
public interface AdapterBinder {
}
