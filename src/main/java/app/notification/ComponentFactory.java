package app.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.util.Set;

import x6.s_2;

// Serves several callback interfaces at once; type selects the behaviour.
public final class ComponentFactory implements q5.l_2.a_2, n7.f_2.a_2, x6.e,
                                               p6.g_2
{
    /**
     * Selects the branch in every method. apply splits on 1 versus others, b on 3 versus others,
     * and c on 0, 1 or others.
     */
    public final int type;

    @Override
    public Object apply(Object input)
    {
        switch (type)
        {
            case 1:
            {
                Cursor cursor = (Cursor) input;
                i5.b_2 encoding = q5.l_2.o;
                // Returns null when there is no further row. Otherwise it returns that row's first
                // column as a Long.
                return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
            }
            default:
                // True if the cursor moved to a further row. The cursor is advanced as a side
                // effect.
                return Boolean.valueOf(((Cursor) input).moveToNext());
        }
    }

    @Override
    public String b(Context context)
    {
        switch (type)
        {
            case 3:
            {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo != null)
                {
                    return String.valueOf(applicationInfo.targetSdkVersion);
                }
                return "";
            }
            default:
            {
                // The installer name is null when no installer is recorded, and an empty string is
                // returned then.
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if (installerPackageName != null)
                {
                    return FirebaseCommonRegistrar.a(installerPackageName);
                }
                return "";
            }
        }
    }

    @Override
    public Object c(s_2 container)
    {
        switch (type)
        {
            case 0:
            {
                Context context = (Context) container.a(Context.class);
                container.e(d7.d_2.class);
                return new d7.c_2(context);
            }
            case 1:
                return FirebaseInstallationsRegistrar.a(container);
            default:
            {
                Set set = container.e(n7.d_2.class);
                n7.c_2 shared = n7.c_2.b;
                // Double-checked under the class lock so that concurrent calls share one instance.
                if (shared == null)
                {
                    synchronized (n7.c_2.class)
                    {
                        shared = n7.c_2.b;
                        if (shared == null)
                        {
                            shared = new n7.c_2();
                            n7.c_2.b = shared;
                        }
                    }
                }
                return new n7.b_2(set, shared);
            }
        }
    }

    @Override
    public p6.h_2 f(Object object)
    {
        com.google.firebase.remoteconfig.internal.a_2.a_3 response = (com.google.firebase.remoteconfig.internal.a_2.a_3) object;
        // The response is cast but not otherwise read.
        return p6.k_2.d(null);
    }

    public ComponentFactory(int type)
    {
        this.type = type;
    }
}
