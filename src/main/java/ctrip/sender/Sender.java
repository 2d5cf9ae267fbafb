/*
 * Gates and queues business requests. A result model carries a token and a can-send flag, and
 * checkValueAndGetSenderResul sets the flag from an optional check. senderService only dispatches
 * when that flag is set, first giving entities without a token the model's token, so the token
 * links the queued work to the model the caller holds.
 */
package ctrip.sender;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.base.logical.ThreadPool;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;

import java.util.UUID;

/**
 * Base of the business senders. A send method first asks checkValueAndGetSenderResul whether it
 * may send; if so it builds its request entities and hands them to senderService, which runs them
 * in order as one SenderTask on ThreadPool under the result model's token.
 */
public class Sender {

    /**
     * Checks a sender's arguments. Returns false to refuse the send, after appending the reason to
     * errorInfo.
     */
    public interface CheckValueInterface {
        boolean checkValue(String token, StringBuilder errorInfo);
    }

    /**
     * A new result model with a fresh token "<name>_<count>_<random>", not yet allowed to send.
     */
    public static SenderResultModel createSenderResult(String senderName, int requestCount) {
        SenderResultModel resultModel = new SenderResultModel();
        // The random part is a UUID with its dashes removed, 32 hex characters, so two calls with
        // the same name and count still get different tokens, such as "Login_1_" followed by those
        // characters.
        resultModel.setToken(senderName + "_" + requestCount + "_" + UUID.randomUUID().toString().replace("-", ""));
        resultModel.setCanSender(false);
        return resultModel;
    }

    /**
     * Runs the check (none means allowed) and returns the result model: canSender is the check's
     * answer and errorInfo its reason.
     */
    public SenderResultModel checkValueAndGetSenderResul(CheckValueInterface checkValueInterface, String senderName) {
        // The count is always 1 here, so every token from this method has the form name_1_random.
        SenderResultModel resultModel = createSenderResult(senderName, 1);
        boolean canSend = true;
        StringBuilder errorInfo = new StringBuilder();
        if (checkValueInterface != null) {
            try {
                canSend = checkValueInterface.checkValue(resultModel.getToken(), errorInfo);
            } catch (Exception e) {
                canSend = false;
                // A check that throws counts as a refusal, and its message is appended after the
                // sender name.
                errorInfo.append(senderName).append(": ").append(e.getMessage());
            }
        }
        resultModel.setCanSender(canSend);
        // errorInfo is stored even when sending is allowed, so a check that returns true may still
        // leave text there; test canSender, not errorInfo.
        resultModel.setErrorInfo(errorInfo.toString());
        return resultModel;
    }

    /**
     * Queues the entities as one task under the model's token. callBack runs after each request,
     * before the next one is sent. Does nothing when the model may not send.
     */
    public static void senderService(SenderResultModel resultModel, SenderCallBack callBack, BusinessRequestEntity... requestEntities) {
        // Refused models, null models and empty entity lists return silently, so a caller learns
        // of a refusal only from isCanSender.
        if (resultModel == null || !resultModel.isCanSender() || requestEntities == null || requestEntities.length == 0) {
            return;
        }
        for (BusinessRequestEntity entity : requestEntities) {
            // Entities that already carry a token keep it, and null entities stay in the array
            // untouched.
            if (entity != null && (entity.getToken() == null || entity.getToken().length() == 0)) {
                entity.setToken(resultModel.getToken());
            }
        }
        // Set before the task is queued, so a model that had unSync set to false reads as pending
        // again once work is queued.
        resultModel.setUnSync(true);
        SenderTask task = new SenderTask(resultModel.getToken(), callBack, requestEntities);
        ThreadPool.getInstance().execute(task);
    }
}
