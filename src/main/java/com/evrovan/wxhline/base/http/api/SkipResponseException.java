package com.evrovan.wxhline.base.http.api;

/**
 * http已返回，但断定这个http返回应该跳过解析，交由{@code onSkipped}处理。
 */
class SkipResponseException extends RuntimeException {
}
