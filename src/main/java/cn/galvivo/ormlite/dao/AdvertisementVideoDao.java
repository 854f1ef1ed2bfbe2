/*
 * Singleton DAO for AdvertisementVideo rows, built on AbstractSimpleDao with no queries of its
 * own.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.AdvertisementVideo;

public class AdvertisementVideoDao extends AbstractSimpleDao<AdvertisementVideo> {

	private static AdvertisementVideoDao instance;
	
	private AdvertisementVideoDao() {
		// Assigns dao eagerly so findAll, which reads the field directly, works on the first call.
		dao = getDao();
	}
	
	public static AdvertisementVideoDao getInstance() {
		if (instance == null) {
			instance = new AdvertisementVideoDao();
		}
		return instance;
	}
	
	@Override
	public AdvertisementVideo getModelInstance() {
		return new AdvertisementVideo();
	}
}
