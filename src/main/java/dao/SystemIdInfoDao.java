package dao;

/** The DAO of table TaskIdInfo; nothing queries it. */
public interface SystemIdInfoDao {
}
