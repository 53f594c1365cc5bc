// 用户信息, 跨进程传给插件
package cc.sylerel;

parcelable DkmUserInfo;
