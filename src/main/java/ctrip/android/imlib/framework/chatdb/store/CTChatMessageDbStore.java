/*
 * Stores chat messages in a greenDAO Message table and reads them back as CTChatMessage objects,
 * converting one way in insertionRecordForMessage and back in chatMessageFromEntity. Some writers
 * run on the caller's thread; others queue a Runnable on getReadDbHandler() and return before the
 * row changes, so any boolean they return only reports whether the post succeeded. Conversation
 * ids are lowercased before they are stored and, in nearly every query, before they are matched.
 * Two per-row flags link the methods: DelFlag marks a soft-deleted row, and NeedSync marks the row
 * where the latest-page readers stop walking back.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.MessageStatus;
import ctrip.android.imlib.framework.chatdb.dao.MessageDao;
import ctrip.android.imlib.framework.chatdb.entity.Message;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CTChatMessageUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Lazily created singleton. Its synchronized methods all lock on this one instance, so
 * insertMessageWithEntity and the two-argument updateAllMessageReadedForConversation never run at
 * the same time.
 */
public class CTChatMessageDbStore extends CTChatDbStoreTool {

    /**
     * Set only by instance() on its first call; nothing in this class clears it.
     */
    private static CTChatMessageDbStore messageDbStore = null;

    public static CTChatMessageDbStore instance() {
        // The outer check skips the lock once the store exists. The inner check stops a thread
        // that waited on the lock from building a second store.
        if (null == messageDbStore) {

            synchronized (CTChatMessageDbStore.class) {
                if (null == messageDbStore) {
                    messageDbStore = new CTChatMessageDbStore();
                }
            }
        }
        return messageDbStore;
    }

    /**
     * 生成插入库数据格式
     */
    private Message insertionRecordForMessage(final CTChatMessage chatMessage) {

        // Returns null when the input is null or has no partner JId; the do-while(false) lets each
        // guard break straight to the single return.
        Message temMessage = null;
        do {

            if (null == chatMessage || TextUtils.isEmpty(chatMessage.getPartnerJId())) {
                break;
            }

            temMessage = new Message();

            // LocalID is copied even when it is empty or "-1"; insertMessageWithEntity then falls
            // back to MessageID for its existence lookup.
            temMessage.setLocalID(chatMessage.getLocalId());


            // Received messages keep their play state in Status. Every other direction, including
            // anything that is not RECEIVE, takes the send-status branch.
            if (chatMessage.getMessageDirection() == MessageDirection.RECEIVE) {

                // Starts at NORMAL and becomes PLATED only for a played message, which
                // chatMessageFromEntity reads back as MessagePlayStatus.PLAY.
                int status = MessageStatus.NORMAL.getValue();

                if (chatMessage.getPlayStatus() == MessagePlayStatus.PLAY) {
                    status = MessageStatus.PLATED.getValue();
                }

                temMessage.setStatus(status);
                // The single Timestamp column holds the received time for incoming rows and the
                // sent time for outgoing rows; all time ordering below uses it.
                temMessage.setTimestamp(chatMessage.getReceivedTime());

            } else {

                // Stays 0 when the send status is none of ERROR, SENDING or SENT. On the way back,
                // chatMessageFromEntity turns any status that matches neither SENDING nor SENT
                // into ERROR.
                int status = 0;

                if (chatMessage.getSendStatus() == MessageSendStatus.ERROR) {
                    status = MessageStatus.ERROR.getValue();
                } else if (chatMessage.getSendStatus() == MessageSendStatus.SENDING) {
                    status = MessageStatus.SENDING.getValue();
                } else if (chatMessage.getSendStatus() == MessageSendStatus.SENT) {
                    status = MessageStatus.SENT.getValue();
                }

                temMessage.setStatus(status);
                temMessage.setTimestamp(chatMessage.getSentTime());
            }

            temMessage.setMessageID(chatMessage.getMessageId());
            // Lowercased here, while MsgTo below keeps the original case. The conversation queries
            // lowercase their id to match this column, except deleteAllMessagesForConversation and
            // messageNeedSyncEntiyForId, which match the id as given.
            temMessage.setConversationID(chatMessage.getPartnerJId().toLowerCase());

            // IoType holds the direction's numeric value; chatMessageFromEntity compares it with
            // MessageDirection.RECEIVE.getValue() to choose its branch.
            temMessage.setIoType(chatMessage.getMessageDirection().getValue());

            // IsRead holds the received-status value; the unread queries in this class treat 0 as
            // unread.
            temMessage.setIsRead(chatMessage.getReceivedStatus().getValue());
            // The body is serialized through CTChatMessageUtil and parsed back using MsgType, so
            // the two columns have to be written together for the row to convert later.
            temMessage.setMsgBody(CTChatMessageUtil.getChatMessageBodyByCTChatMessage(chatMessage, false));
            temMessage.setMsgFrom(chatMessage.getSenderJId());
            temMessage.setMsgTo(chatMessage.getPartnerJId());
            temMessage.setThreadID(chatMessage.getThreadId());
            temMessage.setMsgType(CTChatMessageUtil.getCTChatMessageType(chatMessage));
            // New rows start neither deleted nor marked for sync. When the row already exists,
            // insertMessageWithEntity replaces both values with the stored ones.
            temMessage.setDelFlag(0);
            temMessage.setNeedSync(0);

        } while (false);

        return temMessage;
    }


    /**
     * 把Message保存数据库中
     * Synchronized with the mark-as-read below, so a row read here is not written back over a mark
     * made in between.
     */
    public synchronized void insertMessageWithEntity(final Message message) {

        // Reached directly from insertMessage and from the queued loop in insertMessages. A null
        // from insertionRecordForMessage ends here without a write.
        if (null == message) {
            return;
        }

        try {
            // The writable DAO does the update or insert; the existence check below reads through
            // a separately fetched readable DAO.
            MessageDao messageDao = getOpenWritableDb().getMessageDao();

            //判断是否已经存在
            MessageDao storedMessageDao = getOpenReadableDb().getMessageDao();
            String messageId = message.getMessageID();
            String localId = message.getLocalID();
            Message storedMessage;

            // LocalID wins over MessageID as the lookup key, and "-1" counts as no id. For
            // example, localId "-1" with messageId "88" looks up MessageID "88". A record with
            // neither id is dropped without a write.
            if (!TextUtils.isEmpty(localId) && !"-1".equalsIgnoreCase(localId)) {
                // greenDAO's unique() throws when more than one row matches, so a duplicate key
                // ends in the catch below and nothing is written.
                storedMessage = storedMessageDao.queryBuilder()
                        .where(MessageDao.Properties.LocalID.eq(message.getLocalID())).unique();
            } else if (!TextUtils.isEmpty(messageId) && !"-1".equalsIgnoreCase(messageId)) {
                storedMessage = storedMessageDao.queryBuilder()
                        .where(MessageDao.Properties.MessageID.eq(message.getMessageID())).unique();
            } else {
                return;
            }

            if (storedMessage != null) {
                // Copying the primary key makes update() target the stored row. DelFlag and
                // NeedSync come from storage, so a redelivered message cannot undo a soft delete
                // or drop a sync marker.
                message.setId(storedMessage.getId());
                message.setDelFlag(storedMessage.getDelFlag());
                message.setNeedSync(storedMessage.getNeedSync());
                // a message delivered again (sync and push) stays read once read
                message.setIsRead(Math.max(message.getIsRead(), storedMessage.getIsRead()));
                // For example, stored IsRead 1 with incoming 0 writes 1.
                messageDao.update(message);
            } else {
                messageDao.insert(message);
            }

        } catch (Exception e) {
            // Failures are only printed; callers get no sign that the row was not saved.
            e.printStackTrace();
        }
    }

    /**
     * 保存消息集合
     */
    public void insertMessages(final List<CTChatMessage> messages) {

        do {
            // A null or empty list queues nothing.
            if (null == messages || messages.size() == 0) {
                break;
            }

            // The whole list is converted and saved in one queued task, one row at a time. The
            // list is read when the task runs, so changes the caller makes before then are
            // included.
            getReadDbHandler().post(new Runnable() {
                @Override
                public void run() {

                    int count = messages.size();

                    for (int i = 0; i < count; ++i) {
                        CTChatMessage chatMessage = messages.get(i);
                        Message message = insertionRecordForMessage(chatMessage);
                        // Each record goes through the same locked lookup-then-write as a single
                        // insert. A failure is caught inside insertMessageWithEntity, so one bad
                        // row does not stop the rest.
                        insertMessageWithEntity(message);
                    }
                }
            });


        } while (false);

    }

    /**
     * 保存消息
     */
    public void insertMessage(final CTChatMessage chatMessage) {

        do {

            // Runs on the caller's thread, unlike insertMessages; the guard mirrors the one in
            // insertionRecordForMessage.
            if (null == chatMessage || TextUtils.isEmpty(chatMessage.getPartnerJId())) {
                break;
            }

            Message message = insertionRecordForMessage(chatMessage);
            insertMessageWithEntity(message);


        } while (false);
    }

    /**
     * 根据消息messageId删除消息
     */
    public boolean deleteMessageWithMessageId(final String messageId) {

        // Reports whether the task was queued, not whether any row was deleted.
        boolean isPost = false;
        do {

            if (TextUtils.isEmpty(messageId)) {
                break;
            }

            isPost = getReadDbHandler().post(new Runnable() {

                @Override
                public void run() {

                    try {
                        // messageEntiyForId returns null both for no match and when several rows
                        // share the id. In the second case the hard delete below removes all of
                        // them.
                        Message delMessage = messageEntiyForId(messageId);

                        // A row carrying NeedSync=1 is only soft-deleted. The page readers stop at
                        // NeedSync rows but filter out DelFlag=1 rows, so the marker is handed to
                        // the neighbouring row to keep that stopping point visible.
                        if (delMessage != null && delMessage.getNeedSync() == 1) {
                            delMessage.setDelFlag(1);
                            getOpenWritableDb().getMessageDao().update(delMessage);

                            // getNextMessageByMessageId returns the row with the greatest
                            // MessageID below this one, searched across all conversations.
                            Message nextMessage = getNextMessageByMessageId(messageId);

                            // A neighbour already at 1 is left alone; when no lower row exists, no
                            // row takes the marker.
                            if (nextMessage != null && nextMessage.getNeedSync() == 0) {
                                nextMessage.setNeedSync(1);
                                getOpenWritableDb().getMessageDao().update(nextMessage);
                            }

                        } else {
                            // Rows without the marker are removed outright. The SQL delete leaves
                            // any entities cached in the DAO's identity scope untouched.
                            MessageDao messageDao = getOpenWritableDb().getMessageDao();
                            DeleteQuery<Message> bd = messageDao.queryBuilder()
                                    .where(MessageDao.Properties.MessageID.eq(messageId)).buildDelete();
                            bd.executeDeleteWithoutDetachingEntities();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } while (false);


        return isPost;
    }


    /**
     * 根据消息localId删除消息
     */
    public boolean deleteMessageWithLocalId(final String localId) {


        // Same return meaning as deleteMessageWithMessageId, but keyed by LocalID and always a
        // hard delete, with no DelFlag or NeedSync handling.
        boolean isPost = false;
        do {

            if (TextUtils.isEmpty(localId)) {
                break;
            }

            isPost = getReadDbHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MessageDao messageDao = getOpenWritableDb().getMessageDao();
                        DeleteQuery<Message> bd = messageDao.queryBuilder()
                                .where(MessageDao.Properties.LocalID.eq(localId)).buildDelete();
                        bd.executeDeleteWithoutDetachingEntities();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } while (false);


        return isPost;
    }

    /**
     * 根据会话id 删除所有消息
     */
    public void deleteAllMessagesForConversation(final String conversationId) {

        do {

            // An empty id queues nothing.
            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            getReadDbHandler().post(new Runnable() {

                @Override
                public void run() {

                    try {

                        MessageDao messageDao = getOpenWritableDb().getMessageDao();
                        // The id is matched as given, so callers pass the lowercase form that
                        // ConversationID is stored in.
                        QueryBuilder<Message> queryBuilder = messageDao.queryBuilder()
                                .where(MessageDao.Properties.ConversationID.eq(conversationId));

                        DeleteQuery<Message> bd = queryBuilder.buildDelete();
                        // Hard-deletes every row in the conversation, soft-deleted ones included.
                        bd.executeDeleteWithoutDetachingEntities();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        } while (false);
    }


    /**
     * 更新假id的消息
     */
    public void updateRecordForConversationId(final String conversationId, final String localId,
                                              final List<String> params) {
        do {

            // Only an empty conversation id is rejected; localId and params are used as given
            // inside the task.
            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            getReadDbHandler().post(new Runnable() {
                @Override
                public void run() {

                    try {
                        MessageDao messageDao = getOpenWritableDb().getMessageDao();
                        // Matches rows by both the lowercased conversation id and the exact
                        // LocalID.
                        QueryBuilder<Message> queryBuilder = messageDao.queryBuilder()
                                .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                        MessageDao.Properties.LocalID.eq(localId));

                        List<Message> list = queryBuilder.list();

                        // params is positional: index 0 is the new MessageID, index 1 the
                        // Timestamp as a decimal long, index 2 the Status as a decimal int. For
                        // example, {"501", "42", "3"} sets MessageID "501", Timestamp 42 and
                        // Status 3.
                        for (Message message : list) {

                            message.setMessageID(params.get(0));
                            // A non-numeric or missing entry throws; the catch then ends the loop,
                            // and rows not yet reached keep their old values.
                            message.setTimestamp(Long.parseLong(params.get(1)));
                            message.setStatus(Integer.parseInt(params.get(2)));

                            // insertOrReplaceInTx writes each row in its own transaction,
                            // replacing it by primary key.
                            messageDao.insertOrReplaceInTx(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } while (false);
    }

    /**
     * 转换chatMessage
     */
    private CTChatMessage chatMessageFromEntity(final Message messageRecord) {

        // Returns null for a null record, an empty body or a body CTChatMessageUtil cannot parse.
        // Every list reader skips nulls, so such rows drop out of results but still count in the
        // count methods.
        CTChatMessage chatMessage = null;

        do {

            if (null == messageRecord) {
                break;
            }

            chatMessage = new CTChatMessage();
            chatMessage.setLocalId(messageRecord.getLocalID());

            // Reverses insertionRecordForMessage: for received rows, PLATED becomes PLAY and any
            // other status becomes UNPLAY.
            if (messageRecord.getIoType() == MessageDirection.RECEIVE.getValue()) {

                int status = messageRecord.getStatus();

                if (status == MessageStatus.PLATED.getValue()) {
                    chatMessage.setPlayStatus(MessagePlayStatus.PLAY);
                } else {
                    chatMessage.setPlayStatus(MessagePlayStatus.UNPLAY);
                }
            } else {

                // Only SENDING and SENT survive the round trip. Any other stored status reads back
                // as ERROR, including 0 or an extend status written by the update methods below.
                int status = messageRecord.getStatus();

                if (status == MessageStatus.SENDING.getValue()) {
                    chatMessage.setSendStatus(MessageSendStatus.SENDING);
                } else if (status == MessageStatus.SENT.getValue()) {
                    chatMessage.setSendStatus(MessageSendStatus.SENT);
                } else {
                    chatMessage.setSendStatus(MessageSendStatus.ERROR);
                }
            }


            // Both times come from the one Timestamp column, so only the one that fits the
            // direction carries the original value.
            chatMessage.setSentTime(messageRecord.getTimestamp());
            chatMessage.setReceivedTime(messageRecord.getTimestamp());
            chatMessage.setMessageId(messageRecord.getMessageID());
            // The partner JId comes back as the lowercased conversation id, not the MsgTo value
            // with its original case.
            chatMessage.setPartnerJId(messageRecord.getConversationID());
            chatMessage.setMessageDirection(MessageDirection.fromValue(messageRecord.getIoType()));

            chatMessage.setReceivedStatus(MessageReceivedStatus.fromValue(messageRecord.getIsRead()));
            // BizType is turned into its decimal string.
            chatMessage.setBizType(messageRecord.getBizType() + "");

            String chatMessageBody = messageRecord.getMsgBody();

            if (TextUtils.isEmpty(chatMessageBody)) {
                chatMessage = null;
                break;
            }

            CTChatMessageContent body = CTChatMessageUtil.toCTChatMessageBody(chatMessageBody,
                    messageRecord.getMsgType());

            // Logs the parsed body and its type on every conversion, whether or not parsing
            // succeeded.
            LogUtil.d("messageContent: " + body + ":message.getMsgType()=" + messageRecord.getMsgType());

            if (null == body) {
                chatMessage = null;
                break;
            }

            chatMessage.setContent(body);
            chatMessage.setSenderJId(messageRecord.getMsgFrom());
            chatMessage.setThreadId(messageRecord.getThreadID());

        } while (false);


        return chatMessage;
    }

    /**
     * 获取未读的消息
     */
    public List<CTChatMessage> unReadMessagesForConversation(final String conversationId) {

        // Returns null for an empty id or a null query result; otherwise a list, possibly empty.
        List<CTChatMessage> chatMessages = null;

        do {
            if (TextUtils.isEmpty(conversationId)) {
                break;
            }
            try {
                // The conversation row is read once and used only to set each message's chat type;
                // when it is missing, the type is left unset.
                CTConversationInfo conversation = CTChatConversationDbStore.instance()
                        .conversationForId(conversationId.toLowerCase());

                MessageDao messageDao = getOpenReadableDb().getMessageDao();
                // IsRead 0 selects unread rows; soft-deleted rows are included.
                List<Message> messageRecords = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.IsRead.eq(0)).list();

                if (null == messageRecords) {
                    break;
                }

                chatMessages = new ArrayList<>();

                for (Message message : messageRecords) {
                    CTChatMessage chatMessage = chatMessageFromEntity(message);

                    if (chatMessage != null) {

                        if (conversation != null) {
                            // A type equal to "groupchat", ignoring case, gives group_chat and
                            // everything else gives chat. The same test recurs in each reader
                            // below.
                            chatMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ?
                                    ConversationType.group_chat : ConversationType.chat);
                        }

                        chatMessages.add(chatMessage);
                    }
                }
            } catch (Exception e) {
                // An exception after the list exists returns whatever was collected so far,
                // whereas several readers below reset to null.
                e.printStackTrace();
            }


        } while (false);

        return chatMessages;
    }

    /**
     * 获取未读的消息数量
     */
    public int unReadCountMessageForConversation(final String conversationId) {

        // Counts by loading every matching row and taking the list size. Returns 0 for an empty id
        // or on error, so an error looks the same as no unread messages.
        int unReadCount = 0;

        do {
            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {
                MessageDao messageDao = getOpenReadableDb().getMessageDao();
                List<Message> messageRecords = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.IsRead.eq(0)).list();

                if (null == messageRecords) {
                    unReadCount = 0;
                } else {
                    unReadCount = messageRecords.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } while (false);

        return unReadCount;
    }

    /**
     * 所有聊天的消息数量
     */
    public int allMessagsCountForAllConversation() {

        // Counts every row of every conversation, soft-deleted and unparseable rows included.
        int allCount = 0;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();

            List<Message> messageRecords = messageDao.queryBuilder().list();

            if (null == messageRecords) {
                allCount = 0;
            } else {
                allCount = messageRecords.size();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return allCount;

    }

    /**
     * 所有会话的未读的消息总数量
     */
    public int unReadCountForAllConversation() {

        int unReadCount = 0;
        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();

            // Counts unread rows across all conversations with no DelFlag filter.
            List<Message> messageRecords = messageDao.queryBuilder().where(MessageDao.Properties.IsRead.eq(0)).list();

            if (null == messageRecords) {
                unReadCount = 0;
            } else {
                unReadCount = messageRecords.size();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return unReadCount;
    }

    /**
     * 获取该conversation的消息总数
     */
    public int allMessageCountForConversation(final String conversationId) {

        // Includes soft-deleted and unparseable rows, so it can exceed the size of
        // allMessagesForConversation's result.
        int allCount = 0;
        do {
            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {
                MessageDao messageDao = getOpenReadableDb().getMessageDao();
                List<Message> messageRecords = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase())).list();
                if (null == messageRecords) {
                    allCount = 0;
                } else {
                    allCount = messageRecords.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } while (false);

        return allCount;
    }

    /**
     * 获取该conversation的最后一条消息
     */
    public CTChatMessage latestMessageForConversation(final String conversationId) {

        CTChatMessage chatMessage = null;

        do {

            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {

                MessageDao messageDao = getOpenReadableDb().getMessageDao();
                // Newest row by Timestamp. Unlike latestMessagesForConversationAndLimit, this does
                // not skip soft-deleted rows.
                Message message = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()))
                        .orderDesc(MessageDao.Properties.Timestamp).limit(1).unique();

                if (null == message) {
                    break;
                }

                // May be null when the body does not parse. When no conversation row exists, the
                // message is still returned, only without a type.
                chatMessage = chatMessageFromEntity(message);

                CTConversationInfo conversation = CTChatConversationDbStore.instance()
                        .conversationForId(conversationId.toLowerCase());

                if (null == conversation) {
                    break;
                }

                if (chatMessage != null) {
                    chatMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ?
                            ConversationType.group_chat : ConversationType.chat);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        } while (false);

        return chatMessage;
    }

    /**
     * 是否包含待发送的消息
     */
    public boolean containMessageWaitToSendForConversation(final String conversationId) {

        boolean containResult = false;

        do {

            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {
                MessageDao messageDao = getOpenReadableDb().getMessageDao();

                // True when the conversation holds at least one row sent by getUserId() whose
                // Status is ERROR. limit(1) keeps unique() from throwing when several rows match.
                Message message = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.MsgFrom.eq(getUserId()),
                                MessageDao.Properties.Status.eq(MessageStatus.ERROR.getValue()))
                        .limit(1).unique();

                if (null == message) {
                    containResult = false;
                } else {
                    containResult = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } while (false);


        return containResult;
    }

    /**
     * 该会话是否包含该消息
     */
    public boolean containMessage(final CTChatMessage chatMessage) {

        boolean containResult = false;

        do {

            if (null == chatMessage || TextUtils.isEmpty(chatMessage.getPartnerJId())) {
                break;
            }

            try {
                MessageDao messageDao = getOpenReadableDb().getMessageDao();

                Message message;

                String messageId = chatMessage.getMessageId();

                // MessageID is preferred here and LocalID is the fallback, the reverse of
                // insertMessageWithEntity's order; both lookups stay inside the partner's
                // conversation.
                if (!TextUtils.isEmpty(messageId) && !"-1".equalsIgnoreCase(chatMessage.getMessageId())) {
                    // Without a limit, unique() throws when two rows match, and the catch then
                    // leaves the result false.
                    message = messageDao.queryBuilder()
                            .where(MessageDao.Properties.ConversationID.eq(chatMessage.getPartnerJId().toLowerCase()),
                                    MessageDao.Properties.MessageID.eq(chatMessage.getMessageId())).unique();
                } else {
                    message = messageDao.queryBuilder()
                            .where(MessageDao.Properties.ConversationID.eq(chatMessage.getPartnerJId().toLowerCase()),
                                    MessageDao.Properties.LocalID.eq(chatMessage.getLocalId())).unique();
                }

                if (null == message) {
                    containResult = false;
                } else {
                    containResult = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } while (false);


        return containResult;
    }

    /**
     * 包含未读的@消息
     */
    public boolean containUnreadAtMessageToMeForConversation(final String conversationId) {

        boolean containResult = false;

        do {
            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {
                MessageDao messageDao = getOpenReadableDb().getMessageDao();

                // Looks for an unread row whose MsgType is "REMIND"; limit(1) keeps unique() from
                // throwing when several exist.
                Message messageRecord = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.MsgType.eq("REMIND"),
                                MessageDao.Properties.IsRead.eq(0)).limit(1).unique();

                if (null == messageRecord) {
                    containResult = false;
                } else {
                    containResult = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } while (false);

        return containResult;
    }

    /**
     * 获取messageId的消息
     */
    public CTChatMessage messageForId(final String messageId) {

        CTChatMessage chatMessage = null;

        try {

            MessageDao messageDao = getOpenReadableDb().getMessageDao();
            // list() plus get(0) tolerate several rows sharing the id, where messageEntiyForId
            // would yield null.
            List<Message> messageRecords = messageDao.queryBuilder()
                    .where(MessageDao.Properties.MessageID.eq(messageId)).list();

            if (null != messageRecords && messageRecords.size() != 0) {
                Message message = messageRecords.get(0);
                chatMessage = chatMessageFromEntity(message);

                // An empty or null conversation id is replaced by "-1", so the toLowerCase call
                // below never runs on null.
                String conversationId = message.getConversationID();

                if (TextUtils.isEmpty(conversationId)) {
                    conversationId = "-1";
                }

                CTConversationInfo conversation = CTChatConversationDbStore.instance()
                        .conversationForId(conversationId.toLowerCase());

                if (conversation != null && chatMessage != null) {
                    chatMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ?
                            ConversationType.group_chat : ConversationType.chat);
                }
            }
        } catch (Exception e) {
            // Any failure returns null, even if the conversion had already succeeded.
            chatMessage = null;
            e.printStackTrace();
        }

        return chatMessage;
    }

    /**
     * 获取messageId小于当前messageId的最近一条消息
     */
    public Message getNextMessageByMessageId(final String messageId) {

        Message message = null;

        try {

            MessageDao messageDao = getOpenReadableDb().getMessageDao();

            // Takes the greatest MessageID below the given one, by the column's own ordering,
            // across all conversations. Returns null when none exists or on error.
            message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.MessageID.lt(messageId))
                    .orderDesc(MessageDao.Properties.MessageID).limit(1).unique();

            if (message == null) {
                message = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * 根据messageId获取消息
     */
    public Message messageEntiyForId(final String messageId) {

        Message message = null;

        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();

            // unique() throws when more than one row matches; the catch turns that into null, the
            // same result as no match.
            message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.MessageID.eq(messageId)).unique();

            if (message == null) {
                message = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * 根据localId获取消息
     */
    public Message messageEntiyForLocalId(final String localId) {

        Message message = null;

        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();

            // Same null rule as messageEntiyForId, keyed by LocalID.
            message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.LocalID.eq(localId)).unique();

            if (message == null) {
                message = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * 根据时间戳获取消息
     */
    public Message messageEntiyForTimestamp(final long time) {

        Message message = null;

        try {
            MessageDao messageDao = getOpenReadableDb().getMessageDao();

            // Exact Timestamp match; two messages with the same timestamp make unique() throw, and
            // the result is null.
            message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.Timestamp.eq(time)).unique();

            if (message == null) {
                message = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * 获取该会话中messageId小于当前messageId且是否同步字段为1的最近一条消息
     */
    public Message messageNeedSyncEntiyForId(final String messageId, final String conversationId) {

        Message message = null;

        try {

            MessageDao messageDao = getOpenReadableDb().getMessageDao();

            // Nearest lower MessageID in this conversation that still carries NeedSync=1.
            // conversationId is matched without lowercasing, so callers pass the stored lowercase
            // form.
            message = messageDao.queryBuilder()
                    .where(MessageDao.Properties.MessageID.lt(messageId),
                            MessageDao.Properties.NeedSync.eq(1),
                            MessageDao.Properties.ConversationID.eq(conversationId))
                    .orderDesc(MessageDao.Properties.MessageID).limit(1).unique();

            if (message == null) {
                message = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * 根据消息localId获取消息
     */
    public CTChatMessage messageForLocalId(final String localId) {

        CTChatMessage chatMessage = null;

        try {
            do {
                MessageDao messageDao = getOpenReadableDb().getMessageDao();
                // Matches LocalID across all conversations; several matches make unique() throw,
                // and the catch returns null.
                Message message = messageDao.queryBuilder()
                        .where(MessageDao.Properties.LocalID.eq(localId)).unique();

                if (null == message) {
                    break;
                }

                chatMessage = chatMessageFromEntity(message);

                // The partner JId holds the stored conversation id, so it can go straight into the
                // conversation lookup.
                if (chatMessage == null || TextUtils.isEmpty(chatMessage.getPartnerJId())) {
                    break;
                }

                CTConversationInfo conversation = CTChatConversationDbStore.instance()
                        .conversationForId(chatMessage.getPartnerJId().toLowerCase());

                // With no conversation row, the converted message is still returned, only without
                // a type.
                if (conversation == null) {
                    break;
                }

                chatMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ?
                        ConversationType.group_chat : ConversationType.chat);

            } while (false);

        } catch (Exception e) {
            chatMessage = null;
            e.printStackTrace();
        }

        return chatMessage;
    }

    /**
     * 根据会话id获取所有的该会话消息
     */
    public List<CTChatMessage> allMessagesForConversation(final String conversationId) {

        // Null for an empty id or on any error. Otherwise every convertible row of the
        // conversation, soft-deleted ones included, in database return order since no ordering is
        // applied.
        List<CTChatMessage> chatMessages = null;

        do {

            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {

                CTConversationInfo conversation = CTChatConversationDbStore.instance()
                        .conversationForId(conversationId.toLowerCase());

                chatMessages = new ArrayList<>();

                MessageDao messageDao = getOpenReadableDb().getMessageDao();

                List<Message> records = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase())).list();

                for (Message message : records) {
                    CTChatMessage chatMessage = chatMessageFromEntity(message);
                    if (chatMessage != null) {

                        if (conversation != null) {
                            chatMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ?
                                    ConversationType.group_chat : ConversationType.chat);
                        }

                        chatMessages.add(chatMessage);
                    }
                }
            } catch (Exception e) {
                chatMessages = null;
                e.printStackTrace();
            }

        } while (false);

        return chatMessages;
    }

    /**
     * 获取指定类型的消息列表
     */
    public List<CTChatMessage> allMessagesForMsgType(final String conversationId, String msgType) {

        List<CTChatMessage> chatMessages = null;

        do {

            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {
                CTConversationInfo conversation = CTChatConversationDbStore.instance()
                        .conversationForId(conversationId.toLowerCase());

                chatMessages = new ArrayList<>();

                MessageDao messageDao = getOpenReadableDb().getMessageDao();

                // MsgType must equal the string insertionRecordForMessage stored from
                // CTChatMessageUtil.getCTChatMessageType.
                List<Message> records = messageDao.queryBuilder()
                        .where(
                                MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.MsgType.eq(msgType))
                        .list();


                for (Message message : records) {
                    CTChatMessage chatMessage = chatMessageFromEntity(message);

                    if (chatMessage != null) {
                        if (conversation != null) {
                            chatMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ?
                                    ConversationType.group_chat : ConversationType.chat);
                        }
                        chatMessages.add(chatMessage);
                    }
                }
            } catch (Exception e) {
                chatMessages = null;
                e.printStackTrace();
            }

        } while (false);

        return chatMessages;
    }

    /**
     * 分页获取指定类型的消息列表
     */
    public List<CTChatMessage> messagesForMsgType(final String conversationId, String msgType, String fromId,
                                                  int limit, int direction) {

        List<CTChatMessage> chatMessages = null;

        do {

            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {
                CTConversationInfo conversation = CTChatConversationDbStore.instance()
                        .conversationForId(conversationId.toLowerCase());

                chatMessages = new ArrayList<>();

                MessageDao messageDao = getOpenReadableDb().getMessageDao();

                WhereCondition msgIdCompare = null;
                // direction -1 pages backward (MessageID below fromId); any other value pages
                // forward (MessageID above fromId).
                if (direction == -1) {
                    msgIdCompare = MessageDao.Properties.MessageID.lt(fromId);
                } else {
                    msgIdCompare = MessageDao.Properties.MessageID.gt(fromId);
                }

                // fromId and limit are used as given, with no defaults. No ordering is applied, so
                // which rows fill the limit follows the database's return order.
                List<Message> records = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.MsgType.eq(msgType),
                                msgIdCompare)
                        .limit(limit)
                        .list();


                for (Message message : records) {
                    CTChatMessage chatMessage = chatMessageFromEntity(message);

                    if (chatMessage != null) {
                        if (conversation != null) {
                            chatMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType())
                                    ? ConversationType.group_chat : ConversationType.chat);
                        }
                        chatMessages.add(chatMessage);
                    }
                }
            } catch (Exception e) {
                chatMessages = null;
                e.printStackTrace();
            }

        } while (false);

        return chatMessages;

    }

    /**
     * 获取指定类型的消息列表
     */
    public List<CTChatMessage> messagesForMsgType(final String conversationId, String msgType) {

        List<CTChatMessage> chatMessages = null;

        do {

            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {
                CTConversationInfo conversation = CTChatConversationDbStore.instance()
                        .conversationForId(conversationId.toLowerCase());

                chatMessages = new ArrayList<>();

                MessageDao messageDao = getOpenReadableDb().getMessageDao();

                // Gives the same rows as allMessagesForMsgType for the same arguments.
                List<Message> records = messageDao.queryBuilder()
                        .where(
                                MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.MsgType.eq(msgType))
                        .list();


                for (Message message : records) {
                    CTChatMessage chatMessage = chatMessageFromEntity(message);
                    if (chatMessage != null) {
                        if (conversation != null) {
                            chatMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ?
                                    ConversationType.group_chat : ConversationType.chat);
                        }
                        chatMessages.add(chatMessage);
                    }
                }
            } catch (Exception e) {
                chatMessages = null;
                e.printStackTrace();
            }

        } while (false);

        return chatMessages;
    }

    /**
     * 根据用户id和会话id获取这个人的所有消息
     */
    public List<CTChatMessage> allMessageForUid(final String conversationId, final String uid, String fromId, int limit,
                                                int direction) {

        List<CTChatMessage> chatMessages = null;

        do {

            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            // A limit below 1 means no limit.
            if (limit < 1) {
                limit = Integer.MAX_VALUE;
            }

            // Without fromId the bound is made open-ended: Long.MAX_VALUE as text when paging
            // backward, "0" otherwise.
            if (TextUtils.isEmpty(fromId)) {
                if (direction == -1) {
                    fromId = String.valueOf(Long.MAX_VALUE);
                } else {
                    fromId = String.valueOf(0);
                }
            }

            try {

                CTConversationInfo conversation = CTChatConversationDbStore.instance().
                        conversationForId(conversationId.toLowerCase());

                chatMessages = new ArrayList<>();
                MessageDao messageDao = getOpenReadableDb().getMessageDao();

                WhereCondition msgIdCompare = null;
                if (direction == -1) {
                    msgIdCompare = MessageDao.Properties.MessageID.lt(fromId);
                } else {
                    msgIdCompare = MessageDao.Properties.MessageID.gt(fromId);
                }

                // uid is lowercased before it is matched against MsgFrom, which is stored with the
                // sender JId's original case. A null uid throws inside the try, and the method
                // returns null.
                List<Message> records = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.MsgFrom.in(uid.toLowerCase(), uid.toLowerCase()),
                                msgIdCompare)
                        .limit(limit)
                        .list();

                for (Message message : records) {
                    CTChatMessage chatMessage = chatMessageFromEntity(message);

                    if (chatMessage != null) {

                        if (conversation != null) {
                            chatMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ?
                                    ConversationType.group_chat : ConversationType.chat);
                        }

                        chatMessages.add(chatMessage);
                    }
                }

            } catch (Exception e) {
                chatMessages = null;
                e.printStackTrace();
            }

        } while (false);

        return chatMessages;
    }

    /**
     * 获取该conversation和limit的消息
     */
    public List<CTChatMessage> latestMessagesForConversationAndLimit(final String conversationId, final int limit) {

        List<CTChatMessage> messages = null;

        do {

            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {

                CTConversationInfo conversation = CTChatConversationDbStore.instance()
                        .conversationForId(conversationId.toLowerCase());

                messages = new ArrayList<>();
                MessageDao messageDao = getOpenReadableDb().getMessageDao();

                // Newest first by Timestamp, skipping soft-deleted rows, with at most limit rows.
                List<Message> records = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.DelFlag.eq(0))
                        .orderDesc(MessageDao.Properties.Timestamp).limit(limit).list();

                for (Message message : records) {
                    CTChatMessage chatMessage = chatMessageFromEntity(message);

                    if (chatMessage != null) {

                        if (conversation != null) {
                            chatMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ?
                                    ConversationType.group_chat : ConversationType.chat);
                        }

                        messages.add(chatMessage);
                    }

                    // The walk stops after the first NeedSync=1 row, which is itself included if
                    // it converts. For example, rows at times 9, 7 (NeedSync=1) and 5 give [9, 7]
                    // even with limit 10.
                    if (message.getNeedSync() == 1) {
                        break;
                    }
                }

            } catch (Exception e) {
                messages = null;
                e.printStackTrace();
            }

        } while (false);

        return messages;
    }

    /**
     * 获取该conversation < 的消息
     */
    public List<CTChatMessage> messagesBeforeTimestampForConversationAndLimit(final String conversationId,
                                                                              final int limit, final long timestamp) {

        List<CTChatMessage> messages = null;

        do {

            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {

                CTConversationInfo conversation = CTChatConversationDbStore.instance()
                        .conversationForId(conversationId.toLowerCase());

                messages = new ArrayList<>();
                MessageDao messageDao = getOpenReadableDb().getMessageDao();

                // Only rows strictly older than timestamp, newest first, soft-deleted rows
                // excluded.
                List<Message> records = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.DelFlag.eq(0),
                                MessageDao.Properties.Timestamp.lt(timestamp))
                        .orderDesc(MessageDao.Properties.Timestamp).limit(limit).list();

                for (Message message : records) {
                    CTChatMessage chatMessage = chatMessageFromEntity(message);

                    if (chatMessage != null) {

                        if (conversation != null) {
                            chatMessage.setConversationType("groupchat".equalsIgnoreCase(conversation.getType()) ?
                                    ConversationType.group_chat : ConversationType.chat);
                        }

                        // Inserting at index 0 reverses the descending query, so the result is
                        // oldest first; for example, fetched 8, 6, 4 become [4, 6, 8].
                        messages.add(0, chatMessage);
                    }

                    // Same NeedSync stop as above: with 6 marked, the fetched 8, 6, 4 give [6, 8].
                    if (message.getNeedSync() == 1) {
                        break;
                    }
                }

            } catch (Exception e) {
                messages = null;
                e.printStackTrace();
            }

        } while (false);

        return messages;
    }

    /**
     * 更新消息阅读状态
     */
    public void updateMessageReadStatusForConversationIdAndMsgId(final String conversationId,
                                                                 final String msgId,
                                                                 final MessageReceivedStatus readStatus) {

        do {

            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            try {

                // Runs on the caller's thread and outside the instance lock.
                MessageDao messageDao = getOpenWritableDb().getMessageDao();
                Message message = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.MessageID.eq(msgId)).unique();

                if (message != null) {
                    // No matching row leaves everything unchanged.
                    message.setIsRead(readStatus.getValue());
                    messageDao.update(message);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        } while (false);
    }

    /**
     * 更新该会话全部已读
     */
    public boolean updateAllMessageReadedForConversation(final String conversationId) {
        // Lowercases the id and delegates to the locked overload.
        return updateAllMessageReadedForConversation(conversationId.toLowerCase(), true);
    }

    /**
     * 更新该会话全部已读
     */
    public synchronized boolean updateAllMessageReadedForConversation(final String conversationId, boolean post) {
        // True once the loop finishes, even when no unread rows existed. False for an empty id or
        // an error partway, in which case rows already updated stay read.
        boolean result = false;
        do {

            if (TextUtils.isEmpty(conversationId)) {

                break;
            }

            try {

                MessageDao messageDao = getOpenWritableDb().getMessageDao();
                // Each unread row is updated separately, not in one transaction.
                List<Message> messages = messageDao.queryBuilder()
                        .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                MessageDao.Properties.IsRead.eq(0)).list();

                for (Message message : messages) {
                    message.setIsRead(1);
                    messageDao.update(message);
                }

                result = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

        } while (false);

        return result;
    }

    /**
     * 更新多媒体原像真实地址
     */
    public void updateMediaLocalPathForConversationAndMsgId(final String conversationId,
                                                            final String localPath,
                                                            final String msgId) {


        do {
            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            // Queued: writes MediaOriginPath on the row matching both the conversation and
            // MessageID, and does nothing if no row matches.
            getReadDbHandler().post(new Runnable() {
                @Override
                public void run() {

                    try {

                        MessageDao messageDao = getOpenWritableDb().getMessageDao();
                        Message message = messageDao.queryBuilder()
                                .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                        MessageDao.Properties.MessageID.eq(msgId)).unique();

                        if (message != null) {
                            message.setMediaOriginPath(localPath);
                            messageDao.update(message);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } while (false);
    }

    /**
     * 更新消息多用途状态
     */
    public boolean updateMesssageExtendStatusForConversationAndMsgId(final String conversationId,
                                                                     final String msgId,
                                                                     final int extendStatus) {

        // Reports whether the task was queued, not whether a row changed.
        boolean isPost = false;
        do {
            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            isPost = getReadDbHandler().post(new Runnable() {
                @Override
                public void run() {

                    try {

                        MessageDao messageDao = getOpenWritableDb().getMessageDao();
                        Message message = messageDao.queryBuilder()
                                .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                        MessageDao.Properties.MessageID.eq(msgId)).unique();

                        if (null != message) {
                            // The extend status shares the Status column with the send and play
                            // state and replaces it. chatMessageFromEntity reads any such value
                            // that is neither SENDING nor SENT on an outgoing row as ERROR.
                            message.setStatus(extendStatus);
                            messageDao.update(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


        } while (false);


        return isPost;
    }

    /**
     * 更新本地消息多用途状态
     */
    public void updateLocalMesssageExtendStatusForConversationAndMsgId(final String conversationId,
                                                                       final String localId,
                                                                       final int extendStatus) {

        do {
            if (TextUtils.isEmpty(conversationId)) {
                break;
            }

            getReadDbHandler().post(new Runnable() {
                @Override
                public void run() {

                    try {

                        MessageDao messageDao = getOpenWritableDb().getMessageDao();
                        Message message = messageDao.queryBuilder()
                                .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                        MessageDao.Properties.LocalID.eq(localId)).unique();

                        if (null != message) {
                            // Same Status overwrite as the MessageID variant, keyed by LocalID,
                            // and the queued result is not returned.
                            message.setStatus(extendStatus);
                            messageDao.update(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } while (false);
    }

    /**
     * Queues a task that sets IsRead to 1 on every row of the conversation whose MessageID sorts
     * below mid; the row for mid itself is left unchanged. conversationId must be non-null,
     * because isEmpty() is called on it directly.
     */
    public void markReadFlag(final String conversationId, final String mid, final int readFlag) {

        do {
            if (conversationId.isEmpty()) {
                break;
            }

            getReadDbHandler().post(new Runnable() {
                @Override
                public void run() {

                    try {
                        MessageDao messageDao = getOpenWritableDb().getMessageDao();

                        List<Message> messageRecords = messageDao.queryBuilder()
                                .where(MessageDao.Properties.ConversationID.eq(conversationId.toLowerCase()),
                                        MessageDao.Properties.MessageID.lt(mid)).list();

                        for (Message message : messageRecords) {
                            message.setIsRead(1);
                            // These writes take no instance lock, unlike
                            // updateAllMessageReadedForConversation, and each row is updated on
                            // its own.
                            messageDao.update(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } while (false);
    }

}
