/*
 * Downloads the message backlog into the local database when the service is created, then prunes
 * old messages. A background thread calls fetchMessages repeatedly in the "back" direction, each
 * call storing its batch and the users it carries, until a batch comes back shorter than 90; only
 * then is initialized set and the cleanup run. The binder exposes no methods.
 */
package cn.galvivo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ormlite.dao.MessageDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.Message;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.LogUtil;

import java.util.List;

public class MessageService extends Service {
    private boolean initialized = false;

    @Override
    public IBinder onBind(Intent intent) {
        return new MessageBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        new Thread() {
            @Override
            public void run() {
                // keep fetching while a batch brings at least 90 messages
                while (fetchMessages("back").size() >= 90) {
                }

                initialized = true;
                // Runs after the last batch so pruning does not overlap the inserts.
                cleanOldMessages();
            }
        }.start();
    }

    private void cleanOldMessages() {
        MessageDao.getInstance().deleteOld();
    }

    /**
     * Stores the messages before their users and logs network and database time separately; the
     * returned list is what the caller's loop measures.
     */
    private List<Message> fetchMessages(String direction) {
        long start = System.currentTimeMillis();
        List<Message> messages = ApiHandler.getMessages(direction);
        long netTime = System.currentTimeMillis() - start;
        LogUtil.log((Object) ("---------message count: " + messages.size()));
        LogUtil.log((Object) ("---------message net cost: " + netTime));

        start = System.currentTimeMillis();
        if (CollectionUtil.isNotEmpty(messages)) {
            MessageDao.getInstance().create(messages);
            for (Message message : messages) {
                User user = message.getUser();
                if (user != null) {
                    UserDao.getInstance().createOrUpdate(user);
                }
            }
        }

        long dbTime = System.currentTimeMillis() - start;
        LogUtil.log((Object) ("---------message db cost: " + dbTime));

        return messages;
    }

    public class MessageBinder extends Binder {

    }
}
