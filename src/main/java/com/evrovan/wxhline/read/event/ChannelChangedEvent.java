package com.evrovan.wxhline.read.event;

// Posted on the EventBus when the user's channel list changed, so the home screen rebuilds its tabs.
public class ChannelChangedEvent {
}
