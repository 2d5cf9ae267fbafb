// A chat message crossing the binder between the chat client and ChatService.
package ctrip.android.imlib.service;

parcelable CTChatMessage;
