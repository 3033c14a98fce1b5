-- 导入写入的PLU、ET表及导入数据类型；启动时执行，可重复执行
create table if not exists plu (
    id bigserial primary key,
    folderNo integer not null,
    localStoreId varchar(50),
    departmentId integer,
    pluNo integer not null,
    itemName varchar(255),
    alternativeItemId varchar(50),
    etNo integer,
    itemGroupId integer,
    categoryId integer,
    barcodeId integer,
    labelFormatId integer,
    price double precision,
    unitOfMeasure varchar(10),
    unitDes varchar(50),
    sellBy varchar(50),
    sellByPrintEnabled boolean,
    sellByPrintFormat varchar(20),
    packedDatePrintFormat varchar(20),
    syncStatus integer,
    creator varchar(255),
    mDatetime timestamp
);

create table if not exists et (
    id bigserial primary key,
    folderNo integer not null,
    localStoreId varchar(50),
    departmentId integer,
    etNo integer not null,
    itemGroupId integer,
    text1 text,
    text2 text,
    text3 text,
    text4 text,
    syncStatus integer,
    mDatetime timestamp
);

insert into importtranstype (id, tablename) values ('1', 'plu'), ('2', 'et') on conflict (id) do nothing;
