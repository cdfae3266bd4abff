package dao;

/** The task database's dependency DAO; the schema holds no dependency table and nothing queries it. */
public interface DependencyDao {
}
