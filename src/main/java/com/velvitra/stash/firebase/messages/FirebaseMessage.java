/*
 * Base for push message handlers, each holding a Context and handling a JSON payload, with TYPE
 * tying numeric ids to handler classes.
 */
package com.velvitra.stash.firebase.messages;

import android.content.Context;

import org.json.JSONObject;

public abstract class FirebaseMessage
{
  private final Context mContext;

  public FirebaseMessage(Context context)
  {
    mContext = context;
  }

  protected Context getContext()
  {
    return mContext;
  }

  public abstract void handle(JSONObject jsonObject) throws Exception;

  public static enum TYPE
  {
    FOLDER_CHANGED(0, FolderChangedFirebaseMessage.class);

    private final int mId;
    private final Class<? extends FirebaseMessage> mClazz;

    TYPE(int id, Class<? extends FirebaseMessage> clazz)
    {
      mId = id;
      mClazz = clazz;
    }

    public Class<? extends FirebaseMessage> getClazz()
    {
      return mClazz;
    }

    /**
     * Scans the constants in order and returns null for an unknown id: 0 gives FOLDER_CHANGED, 1
     * gives null.
     */
    public static TYPE fromType(int id)
    {
      TYPE[] values = values();
      for (TYPE type : values)
      {
        if (type.mId == id)
        {
          return type;
        }
      }
      return null;
    }
  }
}
