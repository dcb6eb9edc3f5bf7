create table if not exists epoint_job_manager_config (
    rowguid varchar(50) primary key,
    configname varchar(100),
    configvalue varchar(500)
);
