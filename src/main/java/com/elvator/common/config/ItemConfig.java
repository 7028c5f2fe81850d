package com.elvator.common.config;

/**
 * 列表项的自定义配置：设置后报读其内容代替默认内容
 */
public interface ItemConfig {
	String getSpeakString();
}
