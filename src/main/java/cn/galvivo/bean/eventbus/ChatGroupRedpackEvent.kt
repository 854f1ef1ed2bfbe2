package cn.galvivo.bean.eventbus

/**
 * 发文字红包
 */
class ChatGroupRedpackEvent//发文字红包
