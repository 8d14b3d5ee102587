/*
 * Builds one greenDAO session over a database for the city and user-POI tables. The constructor
 * copies each DAO's config from the supplied map, gives each copy an identity scope of the
 * requested type, then creates both DAOs on those copies and registers them under their entity
 * classes. The getters return the DAOs made in the constructor, and clear() empties both identity
 * scopes.
 */
package com.galbevio.ykt.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig galbevioCityDaoConfig;
    private final DaoConfig galbevioUserPoiDaoConfig;

    private final GalbevioCityDao galbevioCityDao;
    private final GalbevioUserPoiDao galbevioUserPoiDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?,
            ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map entry is cloned before initIdentityScope, so the scope belongs to this session's
        // copy and not to the map's entry. A map without a GalbevioCityDao or GalbevioUserPoiDao
        // entry makes get return null, and the clone call then throws NullPointerException.
        galbevioCityDaoConfig = daoConfigMap.get(GalbevioCityDao.class).clone();
        galbevioCityDaoConfig.initIdentityScope(type);

        galbevioUserPoiDaoConfig = daoConfigMap.get(GalbevioUserPoiDao.class).clone();
        galbevioUserPoiDaoConfig.initIdentityScope(type);

        galbevioCityDao = new GalbevioCityDao(galbevioCityDaoConfig, this);
        galbevioUserPoiDao = new GalbevioUserPoiDao(galbevioUserPoiDaoConfig, this);

        registerDao(GalbevioCity.class, galbevioCityDao);
        registerDao(GalbevioUserPoi.class, galbevioUserPoiDao);
    }

    /**
     * Only the in-memory identity scopes are emptied; nothing in the database changes.
     */
    public void clear() {
        galbevioCityDaoConfig.clearIdentityScope();
        galbevioUserPoiDaoConfig.clearIdentityScope();
    }

    public GalbevioCityDao getGalbevioCityDao() {
        return galbevioCityDao;
    }

    public GalbevioUserPoiDao getGalbevioUserPoiDao() {
        return galbevioUserPoiDao;
    }

}
