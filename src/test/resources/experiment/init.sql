insert into account values (1, 100)
go
insert into account values (2, 100)
go
insert into account values (3, 100)
go
