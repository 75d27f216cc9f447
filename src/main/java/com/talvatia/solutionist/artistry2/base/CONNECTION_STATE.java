package com.talvatia.solutionist.artistry2.base;

/**
 * Values passed to ACamera.setConnectionState. Only CONNECTION_STATE_WIFI triggers the
 * after-connect step.
 */
public enum  CONNECTION_STATE {
        CONNECTION_STATE_DISCONNECTED,
        CONNECTION_STATE_USB,
        CONNECTION_STATE_WIFI_CONNECTING,
        CONNECTION_STATE_WIFI,
        CONNECTION_TRY_CONNECT_ALREADY_CONNECTED, // 카메라의 상태가 CONNECTION_STATE_DISCONNECTED 가 아닌데 연결을 하려는 상태
        CONNECTION_STATE_CONNECT_FAILED,
        CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE, // 다른 기기가 카메라와 연결을 하려는 상태
        CONNECTION_STATE_CONNECTION_REQ_FROM_OTHER_DEVICE, // 다른 기기가 카메라와 연결을 하려는 상태
        CONNECTION_STATE_CLEAN_BLOCK_MODE
}
