
-- task
CREATE TABLE IF NOT EXISTS t_eb_distribu_master_task (fid BIGINT PRIMARY KEY, ftaskkey VARCHAR(255), ftasktype VARCHAR(64),
  fstatus VARCHAR(32), ftotaltask INT DEFAULT 0 NOT NULL, fsucceedtask INT DEFAULT 0 NOT NULL, ffailedtask INT DEFAULT 0 NOT NULL,
  fcompletionpolicy VARCHAR(32), fpriority INT DEFAULT 0, fstarttime TIMESTAMP, ffinishtime TIMESTAMP, fcreator BIGINT,
  fcreatetime TIMESTAMP, fupdatetime TIMESTAMP, ftaskparam VARCHAR, ftaskresult VARCHAR);
CREATE TABLE IF NOT EXISTS t_eb_distribu_sub_task (fid BIGINT PRIMARY KEY, fmastertaskid BIGINT, ftaskkey VARCHAR(255),
  ftasktype VARCHAR(64), fstatus VARCHAR(32), fretrycount INT DEFAULT 0, fmaxretrycount INT DEFAULT 0, fdseq INT DEFAULT 0,
  fpriority INT DEFAULT 0, fversion BIGINT DEFAULT 0, ftraceid VARCHAR(255), ftenantid VARCHAR(50), faccountid VARCHAR(50),
  fstarttime TIMESTAMP, fendtime TIMESTAMP, fcreator BIGINT, fcreatetime TIMESTAMP, fupdatetime TIMESTAMP,
  ftaskparam VARCHAR, ftaskresult VARCHAR);
CREATE INDEX IF NOT EXISTS idx_eb_dst_sub_m ON t_eb_distribu_sub_task(fmastertaskid);
CREATE INDEX IF NOT EXISTS idx_eb_dst_sub_s ON t_eb_distribu_sub_task(fstatus, fpriority, fcreatetime);
CREATE TABLE IF NOT EXISTS t_eb_transaction (fid BIGINT PRIMARY KEY, fcount BIGINT DEFAULT 0);

-- cache
-- A model (t_eb_model), its dimensions, the member tree of each dimension (t_eb_member: parent,
-- level, long number "A!B!C", leaf flag, dataset of account members), views with their own tree
-- over the same members (t_eb_dimensionview, t_eb_viewmember), datasets with their dimensions,
-- the views of a business model per dimension, and custom properties with values and member links.
CREATE TABLE IF NOT EXISTS t_eb_model (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255),
  fversion BIGINT DEFAULT 0, fmodeltype VARCHAR(10) DEFAULT 'EB', fnocleanup BOOLEAN DEFAULT FALSE);
CREATE TABLE IF NOT EXISTS t_eb_dimension (fid BIGINT PRIMARY KEY, fmodel BIGINT, fnumber VARCHAR(100), fname VARCHAR(255),
  fdseq INT DEFAULT 0, fversion BIGINT DEFAULT 0);
COMMENT ON COLUMN t_eb_dimension.fmodel IS 'ref:eb_model';
CREATE TABLE IF NOT EXISTS t_eb_member (fid BIGINT PRIMARY KEY, fmodel BIGINT, fdimension BIGINT, fnumber VARCHAR(100),
  fname VARCHAR(255), fsimplename VARCHAR(255), fparent BIGINT DEFAULT 0, flevel INT DEFAULT 1, flongnumber VARCHAR(1000),
  fisleaf BOOLEAN DEFAULT TRUE, fdseq INT DEFAULT 0, fdataset BIGINT DEFAULT 0, fshownumber VARCHAR(100),
  faggoprt VARCHAR(10), fdatatype VARCHAR(10), fdecimalnum INT DEFAULT 0);
CREATE INDEX IF NOT EXISTS idx_eb_member_model ON t_eb_member(fmodel);
COMMENT ON COLUMN t_eb_member.fmodel IS 'ref:eb_model';
COMMENT ON COLUMN t_eb_member.fdimension IS 'ref:eb_dimension';
COMMENT ON COLUMN t_eb_member.fparent IS 'ref:eb_member';
COMMENT ON COLUMN t_eb_member.fdataset IS 'ref:eb_dataset';
CREATE TABLE IF NOT EXISTS t_eb_dimensionview (fid BIGINT PRIMARY KEY, fmodel BIGINT, fdimension BIGINT, fnumber VARCHAR(100),
  fname VARCHAR(255), fviewgroup BIGINT DEFAULT 0);
COMMENT ON COLUMN t_eb_dimensionview.fmodel IS 'ref:eb_model';
COMMENT ON COLUMN t_eb_dimensionview.fdimension IS 'ref:eb_dimension';
COMMENT ON COLUMN t_eb_dimensionview.fviewgroup IS 'ref:eb_dimensionview_group';
CREATE TABLE IF NOT EXISTS t_eb_viewmember (fid BIGINT PRIMARY KEY, fview BIGINT, fmember BIGINT, fparent BIGINT DEFAULT 0,
  flevel INT DEFAULT 1, flongnumber VARCHAR(1000), fisleaf BOOLEAN DEFAULT TRUE, fdseq INT DEFAULT 0);
COMMENT ON COLUMN t_eb_viewmember.fview IS 'ref:eb_dimensionview';
COMMENT ON COLUMN t_eb_viewmember.fmember IS 'ref:eb_member';
COMMENT ON COLUMN t_eb_viewmember.fparent IS 'ref:eb_member';
CREATE TABLE IF NOT EXISTS t_eb_dataset (fid BIGINT PRIMARY KEY, fmodel BIGINT, fnumber VARCHAR(100), fname VARCHAR(255),
  fbizmodel BIGINT DEFAULT 0);
COMMENT ON COLUMN t_eb_dataset.fmodel IS 'ref:eb_model';
CREATE TABLE IF NOT EXISTS t_eb_dataset_dimentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0, fdimension BIGINT);
COMMENT ON TABLE t_eb_dataset_dimentry IS 'entry';
COMMENT ON COLUMN t_eb_dataset_dimentry.fdimension IS 'ref:eb_dimension';
CREATE TABLE IF NOT EXISTS t_eb_bizmodelview (fid BIGINT PRIMARY KEY, fmodel BIGINT, fbizmodel BIGINT, fdimension BIGINT, fview BIGINT);
COMMENT ON COLUMN t_eb_bizmodelview.fmodel IS 'ref:eb_model';
COMMENT ON COLUMN t_eb_bizmodelview.fdimension IS 'ref:eb_dimension';
COMMENT ON COLUMN t_eb_bizmodelview.fview IS 'ref:eb_dimensionview';
CREATE TABLE IF NOT EXISTS t_eb_customproperty (fid BIGINT PRIMARY KEY, fmodel BIGINT, fdimension BIGINT, fnumber VARCHAR(100),
  fname VARCHAR(255), fdseq INT DEFAULT 0, ftype VARCHAR(10), fversion BIGINT DEFAULT 0);
COMMENT ON COLUMN t_eb_customproperty.fmodel IS 'ref:eb_model';
COMMENT ON COLUMN t_eb_customproperty.fdimension IS 'ref:eb_dimension';
CREATE TABLE IF NOT EXISTS t_eb_custompropertyvalue (fid BIGINT PRIMARY KEY, fproperty BIGINT, fnumber VARCHAR(100),
  fname VARCHAR(255), fdseq INT DEFAULT 0);
COMMENT ON COLUMN t_eb_custompropertyvalue.fproperty IS 'ref:eb_customproperty';
CREATE TABLE IF NOT EXISTS t_eb_memberpropertyvalue (fentryid BIGINT PRIMARY KEY, fid BIGINT, fpropertyvalueid BIGINT);

-- utils (system parameters, model parameters, view groups, an operation log entity)
CREATE TABLE IF NOT EXISTS t_eb_param (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fvalue VARCHAR(2000));
CREATE TABLE IF NOT EXISTS t_eb_modelparam (fid BIGINT PRIMARY KEY, fmodel BIGINT DEFAULT 0, fnumber VARCHAR(100), fvalue VARCHAR(4000));
CREATE TABLE IF NOT EXISTS t_eb_dimensionview_group (fid BIGINT PRIMARY KEY, fmodel BIGINT, fdimension BIGINT,
  fnumber VARCHAR(100), fname VARCHAR(255), ftype VARCHAR(10), fparent BIGINT DEFAULT 0, fdefaultview BIGINT DEFAULT 0);
COMMENT ON COLUMN t_eb_dimensionview_group.fmodel IS 'ref:eb_model';
COMMENT ON COLUMN t_eb_dimensionview_group.fdimension IS 'ref:eb_dimension';
COMMENT ON COLUMN t_eb_dimensionview_group.fparent IS 'ref:eb_dimensionview_group';
COMMENT ON COLUMN t_eb_dimensionview_group.fdefaultview IS 'ref:eb_dimensionview';
CREATE TABLE IF NOT EXISTS t_eb_operationlog (fid BIGINT PRIMARY KEY, fmodel BIGINT DEFAULT 0, fbizid BIGINT DEFAULT 0,
  fopname VARCHAR(100), fcontent VARCHAR(4000), fstatus VARCHAR(10), foperator BIGINT DEFAULT 0, fcreatetime TIMESTAMP);

-- template
-- Template style schemes of a model (row, column and cell styles as JSON), templates with the
-- number of the style they use, read-only member settings of a template (member conditions as
-- JSON per dimension), version-copy schemes with their data type, period and audit-trail entries,
-- and the execution records of a scheme (executor is a user).
CREATE TABLE IF NOT EXISTS t_eb_templatestyle (fid BIGINT PRIMARY KEY, fmodel BIGINT, fnumber VARCHAR(100),
  fname VARCHAR(255), fisdefault BOOLEAN DEFAULT FALSE, frowjson VARCHAR(4000), fcoljson VARCHAR(4000),
  fceljson VARCHAR(4000), fcreator BIGINT DEFAULT 0,
  fcreatetime TIMESTAMP, fmodifier BIGINT DEFAULT 0, fmodifytime TIMESTAMP);
COMMENT ON COLUMN t_eb_templatestyle.fmodel IS 'ref:eb_model';
CREATE TABLE IF NOT EXISTS t_eb_templateentity (fid BIGINT PRIMARY KEY, fmodel BIGINT,
  ftemplatestylenumber VARCHAR(100));
COMMENT ON COLUMN t_eb_templateentity.fmodel IS 'ref:eb_model';
CREATE TABLE IF NOT EXISTS t_eb_dyntempl_readonlymems (fid BIGINT PRIMARY KEY, ftemplate BIGINT, fmodel BIGINT,
  fisrow BOOLEAN DEFAULT FALSE, fpartition VARCHAR(100), freadonlymems VARCHAR(4000));
CREATE TABLE IF NOT EXISTS t_bos_user (fid BIGINT PRIMARY KEY, fnumber VARCHAR(100), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_eb_versioncopy (fid BIGINT PRIMARY KEY, fmodel BIGINT, fschemenum VARCHAR(100),
  fschemename VARCHAR(255), fsrcversion BIGINT, ftarversion BIGINT, fdimmemberjson VARCHAR(4000));
COMMENT ON COLUMN t_eb_versioncopy.fmodel IS 'ref:eb_model';
COMMENT ON COLUMN t_eb_versioncopy.fsrcversion IS 'ref:eb_member';
COMMENT ON COLUMN t_eb_versioncopy.ftarversion IS 'ref:eb_member';
CREATE TABLE IF NOT EXISTS t_eb_versioncopy_ent_datatype (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  fdatatype BIGINT);
COMMENT ON TABLE t_eb_versioncopy_ent_datatype IS 'entry';
COMMENT ON COLUMN t_eb_versioncopy_ent_datatype.fdatatype IS 'ref:eb_member';
CREATE TABLE IF NOT EXISTS t_eb_versioncopy_ent_period (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  fperiod BIGINT);
COMMENT ON TABLE t_eb_versioncopy_ent_period IS 'entry';
COMMENT ON COLUMN t_eb_versioncopy_ent_period.fperiod IS 'ref:eb_member';
CREATE TABLE IF NOT EXISTS t_eb_versioncopy_ent_srctrial (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  fsrctrial BIGINT);
COMMENT ON TABLE t_eb_versioncopy_ent_srctrial IS 'entry';
COMMENT ON COLUMN t_eb_versioncopy_ent_srctrial.fsrctrial IS 'ref:eb_member';
CREATE TABLE IF NOT EXISTS t_eb_versioncopy_ent_tartrial (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  ftartrial BIGINT);
COMMENT ON TABLE t_eb_versioncopy_ent_tartrial IS 'entry';
COMMENT ON COLUMN t_eb_versioncopy_ent_tartrial.ftartrial IS 'ref:eb_member';
CREATE TABLE IF NOT EXISTS t_eb_versioncopy_record (fid BIGINT PRIMARY KEY, fexecutor BIGINT,
  fexecutetime TIMESTAMP, fstatus VARCHAR(50));
COMMENT ON COLUMN t_eb_versioncopy_record.fexecutor IS 'ref:bos_user';

-- olap
-- Data-lock cases of a model and business model; the lock rules of a case live in the cube (rule
-- names start with "<case id>_").
CREATE TABLE IF NOT EXISTS t_bgmd_datalockcase (fid BIGINT PRIMARY KEY, fmodel BIGINT, fbizmodel BIGINT);

-- dimension
-- Report variables of a business model (t_eb_reportvar); dimension relations of a model with their
-- dimensions (entry, in order: the dimension, the custom property when members are related through
-- property values, the view ids comma-separated) and their member rows (t_eb_dimmemrel: the n-th
-- dimension's member or property-value id in fdim<n>, with its range code and view, valid from the
-- start period to the end period).
CREATE TABLE IF NOT EXISTS t_eb_reportvar (fid BIGINT PRIMARY KEY, fbizmodelid BIGINT, fnumber VARCHAR(100),
  fdimensionid BIGINT);
CREATE TABLE IF NOT EXISTS t_eb_dimensionrelation (fid BIGINT PRIMARY KEY, fmodel BIGINT,
  fversion BIGINT DEFAULT 0, fenable BOOLEAN DEFAULT TRUE);
COMMENT ON COLUMN t_eb_dimensionrelation.fmodel IS 'ref:eb_model';
CREATE TABLE IF NOT EXISTS t_eb_dimensionrelation_entryentity (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  fdimension BIGINT, fproperty BIGINT DEFAULT 0, fviews VARCHAR(1000));
COMMENT ON TABLE t_eb_dimensionrelation_entryentity IS 'entry';
COMMENT ON COLUMN t_eb_dimensionrelation_entryentity.fdimension IS 'ref:eb_dimension';
CREATE TABLE IF NOT EXISTS t_eb_dimmemrel (fid BIGINT PRIMARY KEY, frelationid BIGINT, fstartperiod BIGINT DEFAULT 0,
  fendperiod BIGINT DEFAULT 0, fdim1 BIGINT DEFAULT 0, fdim1range INT DEFAULT 0, fdim1view BIGINT DEFAULT 0,
  fdim2 BIGINT DEFAULT 0, fdim2range INT DEFAULT 0, fdim2view BIGINT DEFAULT 0, fdim3 BIGINT DEFAULT 0,
  fdim3range INT DEFAULT 0, fdim3view BIGINT DEFAULT 0, fdim4 BIGINT DEFAULT 0, fdim4range INT DEFAULT 0,
  fdim4view BIGINT DEFAULT 0);
CREATE INDEX IF NOT EXISTS idx_eb_dimmemrel_rel ON t_eb_dimmemrel(frelationid);

-- taskdecompose
-- Budget tasks (t_eb_task, under a task list with year, version and data type) with their
-- templates as entry rows (templatetype "1"/"4" are budget templates, others consolidation ones);
-- decomposition records of a task over organisations (a tree through parentdecompose, path of org
-- numbers in longnumber "X|ROOT|..."), with executors, supervisors and templates as multi-select
-- rows (fbasedataid); task processes per task x org x template with their executors and supervisor
-- rows; template attachments of a process; approve bills with their template rows; report-process
-- records per template x org; the job entries (company, department, position) of a user.
CREATE TABLE IF NOT EXISTS t_eb_tasklist (fid BIGINT PRIMARY KEY,
  fyear BIGINT DEFAULT 0, fversion BIGINT DEFAULT 0, fdatatype BIGINT DEFAULT 0);
COMMENT ON COLUMN t_eb_tasklist.fyear IS 'ref:eb_member';
COMMENT ON COLUMN t_eb_tasklist.fversion IS 'ref:eb_member';
COMMENT ON COLUMN t_eb_tasklist.fdatatype IS 'ref:eb_member';
CREATE TABLE IF NOT EXISTS t_eb_task (fid BIGINT PRIMARY KEY, ftasklist BIGINT DEFAULT 0, fnumber VARCHAR(100),
  fname VARCHAR(255), fdescription VARCHAR(1000), fbegintime TIMESTAMP, ftime TIMESTAMP, fdeadline TIMESTAMP);
COMMENT ON COLUMN t_eb_task.ftasklist IS 'ref:eb_tasklist';
CREATE TABLE IF NOT EXISTS t_eb_task_entryentity (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  ftemplateid BIGINT DEFAULT 0, ftemplatetype VARCHAR(10));
COMMENT ON TABLE t_eb_task_entryentity IS 'entry';
CREATE TABLE IF NOT EXISTS t_eb_taskdecompose_entity (fid BIGINT PRIMARY KEY, fmodel BIGINT DEFAULT 0,
  ftask BIGINT DEFAULT 0, forg BIGINT DEFAULT 0, forgview BIGINT DEFAULT 0, fparentdecompose BIGINT DEFAULT 0,
  flongnumber VARCHAR(1000), fstatus VARCHAR(10), fmanager BIGINT DEFAULT 0, fmodifier BIGINT DEFAULT 0,
  fmodifydate TIMESTAMP);
COMMENT ON COLUMN t_eb_taskdecompose_entity.fmodel IS 'ref:eb_model';
COMMENT ON COLUMN t_eb_taskdecompose_entity.ftask IS 'ref:eb_task';
COMMENT ON COLUMN t_eb_taskdecompose_entity.forg IS 'ref:eb_member';
COMMENT ON COLUMN t_eb_taskdecompose_entity.forgview IS 'ref:eb_dimensionview';
COMMENT ON COLUMN t_eb_taskdecompose_entity.fparentdecompose IS 'ref:eb_taskdecompose_entity';
COMMENT ON COLUMN t_eb_taskdecompose_entity.fmanager IS 'ref:bos_user';
COMMENT ON COLUMN t_eb_taskdecompose_entity.fmodifier IS 'ref:bos_user';
CREATE TABLE IF NOT EXISTS t_eb_taskdecompose_entity_executors (fentryid BIGINT PRIMARY KEY, fid BIGINT,
  fseq INT DEFAULT 0, ffbasedataid BIGINT DEFAULT 0);
COMMENT ON TABLE t_eb_taskdecompose_entity_executors IS 'entry';
COMMENT ON COLUMN t_eb_taskdecompose_entity_executors.ffbasedataid IS 'ref:bos_user';
CREATE TABLE IF NOT EXISTS t_eb_taskdecompose_entity_supervisors (fentryid BIGINT PRIMARY KEY, fid BIGINT,
  fseq INT DEFAULT 0, ffbasedataid BIGINT DEFAULT 0);
COMMENT ON TABLE t_eb_taskdecompose_entity_supervisors IS 'entry';
COMMENT ON COLUMN t_eb_taskdecompose_entity_supervisors.ffbasedataid IS 'ref:bos_user';
CREATE TABLE IF NOT EXISTS t_eb_taskdecompose_entity_templates (fentryid BIGINT PRIMARY KEY, fid BIGINT,
  fseq INT DEFAULT 0, ffbasedataid BIGINT DEFAULT 0);
COMMENT ON TABLE t_eb_taskdecompose_entity_templates IS 'entry';
COMMENT ON COLUMN t_eb_taskdecompose_entity_templates.ffbasedataid IS 'ref:eb_templateentity';
CREATE TABLE IF NOT EXISTS t_eb_taskprocess (fid BIGINT PRIMARY KEY, ftask BIGINT DEFAULT 0, forg BIGINT DEFAULT 0,
  forgview BIGINT DEFAULT 0, ftemplatetype VARCHAR(50), ftemplate BIGINT DEFAULT 0, ftempseq INT DEFAULT 0,
  fexecutor BIGINT DEFAULT 0, fassigner BIGINT DEFAULT 0, fstate VARCHAR(10), fcreater BIGINT DEFAULT 0,
  fcreatedate TIMESTAMP, fmodifier BIGINT DEFAULT 0, fmodifydate TIMESTAMP);
COMMENT ON COLUMN t_eb_taskprocess.ftask IS 'ref:eb_task';
COMMENT ON COLUMN t_eb_taskprocess.forg IS 'ref:eb_member';
COMMENT ON COLUMN t_eb_taskprocess.forgview IS 'ref:eb_dimensionview';
COMMENT ON COLUMN t_eb_taskprocess.ftemplate IS 'ref:eb_templateentity';
COMMENT ON COLUMN t_eb_taskprocess.fexecutor IS 'ref:bos_user';
COMMENT ON COLUMN t_eb_taskprocess.fassigner IS 'ref:bos_user';
COMMENT ON COLUMN t_eb_taskprocess.fcreater IS 'ref:bos_user';
COMMENT ON COLUMN t_eb_taskprocess.fmodifier IS 'ref:bos_user';
CREATE TABLE IF NOT EXISTS t_eb_taskprocess_executors (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  ffbasedataid BIGINT DEFAULT 0);
COMMENT ON TABLE t_eb_taskprocess_executors IS 'entry';
COMMENT ON COLUMN t_eb_taskprocess_executors.ffbasedataid IS 'ref:bos_user';
CREATE TABLE IF NOT EXISTS t_eb_taskprocess_entryentity (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  fsupervisor BIGINT DEFAULT 0);
COMMENT ON TABLE t_eb_taskprocess_entryentity IS 'entry';
COMMENT ON COLUMN t_eb_taskprocess_entryentity.fsupervisor IS 'ref:bos_user';
CREATE TABLE IF NOT EXISTS t_eb_reportattachment (fid BIGINT PRIMARY KEY, ftaskproid BIGINT DEFAULT 0, ftype VARCHAR(10));
CREATE TABLE IF NOT EXISTS t_eb_approvebill (fid BIGINT PRIMARY KEY, fmodelid BIGINT DEFAULT 0, fdim_period BIGINT DEFAULT 0,
  fdim_version BIGINT DEFAULT 0, fdim_datatype BIGINT DEFAULT 0, feborgid BIGINT DEFAULT 0, frptprocesstype VARCHAR(10),
  fsource BIGINT DEFAULT 0, fcreaterid BIGINT DEFAULT 0, fcreateorgid BIGINT DEFAULT 0, fdepartment BIGINT DEFAULT 0,
  fposition BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_eb_approvebill_entryentity (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  ftempid BIGINT DEFAULT 0);
COMMENT ON TABLE t_eb_approvebill_entryentity IS 'entry';
CREATE TABLE IF NOT EXISTS t_eb_reportprocess (fid BIGINT PRIMARY KEY, fmodel BIGINT DEFAULT 0, forgview BIGINT DEFAULT 0,
  fyear BIGINT DEFAULT 0, fversion BIGINT DEFAULT 0, fdatatype BIGINT DEFAULT 0, ftemplate BIGINT DEFAULT 0,
  fentity BIGINT DEFAULT 0, fcreater BIGINT DEFAULT 0, fcreatedate TIMESTAMP);
CREATE TABLE IF NOT EXISTS t_bos_user_entryentity (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT DEFAULT 0,
  fcompany BIGINT DEFAULT 0, fdpt BIGINT DEFAULT 0, fposition BIGINT DEFAULT 0, fispartjob BOOLEAN DEFAULT FALSE);
COMMENT ON TABLE t_bos_user_entryentity IS 'entry';

-- permission (member-permission control flag of a dimension, read by DimMembPermUtil)
ALTER TABLE t_eb_dimension ADD COLUMN IF NOT EXISTS fismemberperm BOOLEAN DEFAULT FALSE;

-- rule
-- One function of a business rule (eb_rulefunctionsentity): its name, key, parameters as JSON, show text and rule.
CREATE TABLE IF NOT EXISTS t_eb_rulefunctionsentity (fid BIGINT PRIMARY KEY, ffunctiontype VARCHAR(50), ffunctionkey VARCHAR(100),
  ffunctioninfostr VARCHAR, fruleid BIGINT DEFAULT 0, ffunctionshowstr VARCHAR);
