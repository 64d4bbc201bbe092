/*
 * Exercises TaskDecomposeService against rows written straight into the epm database: a task list,
 * a task with two templates, users, and three decomposition records over one org view. model()
 * loads the sample model once, and every fixture reads it, so it must run before any Fx is built.
 * Each test builds its own Fx with fresh global ids and filters by that fixture's task, so rows
 * left by other tests do not change its results. The tests cover reads, deletes, task processes,
 * report-process requests, handing users and bills to another user, and the read-only queries.
 */
package kd.epm.eb.common.utils.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.TestModel;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dispatchtask.context.AbstractDispatchContext;
import kd.epm.eb.common.enums.BgTaskStateEnum;
import kd.epm.eb.common.enums.task.TaskDecomposeStatus;
import kd.epm.eb.common.reportprocess.entity.dto.TemplateEntityDto;
import kd.epm.eb.common.reportprocess.entity.request.BaseRptProcessRequest;
import kd.epm.eb.common.task.TaskDecomposeRecord;

/**
 * A task with templates TA (budget, seq 1) and TB (consolidation, seq 2), decomposed over the org view EV1
 * (Entity > E2 > E11, E21): r1 on E2 (root record), r2 on E11 (only TA), r3 on E21, r2 and r3 under r1.
 */
class TaskDecomposeServiceTest {

	private static TestModel m;
	private static long view, e2, e11, e21;
	/**
	 * Fx is a static nested class and cannot see this instance field, so Fx.keys calls getInstance
	 * itself.
	 */
	private final TaskDecomposeService s = TaskDecomposeService.getInstance();

	@BeforeAll
	static void model() {
		m = TestModel.sample();
		view = m.ids.get("EV1");
		e2 = m.id("Entity.E2");
		e11 = m.id("Entity.E11");
		e21 = m.id("Entity.E21");
	}

	/** One task with its decomposition records and users, all with fresh ids. */
	private static final class Fx {
		/**
		 * All ids come from DB.genGlobalLongId when the fixture is built, so two Fx objects in one
		 * test, as in answersTheReadOnlyQueries, never share a task, template, user or record.
		 */
		final long year = id(), version = id(), dataType = id(), taskList = id(), task = id(), ta = id(), tb = id();
		/**
		 * Only u3 gets a t_bos_user row; u1, u2 and boss are just ids placed in executor,
		 * supervisor and manager columns.
		 */
		final long u1 = id(), u2 = id(), u3 = id(), boss = id(), company = id(), dpt = id(), position = id();
		final long r1, r2, r3;

		Fx() {
			exec("insert into t_bos_user(fid, fnumber, fname) values(?,?,?)", u3, "u3", "u3");
			// The seq 0 entry is a part-time job with throwaway ids. The handover test expects the
			// company, department and position of the second entry, whose fispartjob is false, not
			// those of the first entry.
			exec("insert into t_bos_user_entryentity(fentryid, fid, fseq, fcompany, fdpt, fposition, fispartjob) values(?,?,?,?,?,?,?)",
					id(), u3, 0, id(), id(), id(), true);
			exec("insert into t_bos_user_entryentity(fentryid, fid, fseq, fcompany, fdpt, fposition, fispartjob) values(?,?,?,?,?,?,?)",
					id(), u3, 1, company, dpt, position, false);
			// The task list holds the year, version and data type that ctx() and bill() reuse, and
			// its id is the key getUserManageTaskOrg answers with.
			exec("insert into t_eb_tasklist(fid, fyear, fversion, fdatatype) values(?,?,?,?)", taskList, year, version, dataType);
			exec("insert into t_eb_task(fid, ftasklist, fnumber, fname) values(?,?,?,?)", task, taskList, "T", "T");
			// Type "1" with seq 1 and type "2" with seq 2 are read back later as eb_templateentity
			// and bcm_templateentity, with tempseq 2 for TB.
			exec("insert into t_eb_task_entryentity(fentryid, fid, fseq, ftemplateid, ftemplatetype) values(?,?,?,?,?)", id(), task, 1, ta, "1");
			exec("insert into t_eb_task_entryentity(fentryid, fid, fseq, ftemplateid, ftemplatetype) values(?,?,?,?,?)", id(), task, 2, tb, "2");
			// A parent of 0L marks the root record. r1 and r3 name no templates, so requests and
			// dispatch give them both of the task's templates; r2 names TA only.
			r1 = record(e2, 0L, "Entity|E2", boss, new long[]{u1}, new long[]{u2}, new long[0]);
			r2 = record(e11, r1, "Entity|E2|E11", u1, new long[]{u1, u2}, new long[]{u2}, new long[]{ta});
			r3 = record(e21, r1, "Entity|E2|E21", u1, new long[]{u2}, new long[]{u1}, new long[0]);
		}

		/**
		 * Inserts one DECOMPOSED record for this fixture's model, task and view, then its
		 * executor, supervisor and template rows through rows(), and returns the new id. A test
		 * also calls it to add a record after construction.
		 */
		long record(long org, long parent, String longNumber, long manager, long[] executors, long[] supervisors, long[] templates) {
			long id = id();
			exec("insert into t_eb_taskdecompose_entity(fid, fmodel, ftask, forg, forgview, fparentdecompose, flongnumber, fstatus, fmanager)"
					+ " values(?,?,?,?,?,?,?,?,?)", id, m.modelId, task, org, view, parent, longNumber, TaskDecomposeStatus.DECOMPOSED.getValue(), manager);
			rows("executors", id, executors);
			rows("supervisors", id, supervisors);
			rows("templates", id, templates);
			return id;
		}

		AbstractDispatchContext ctx() {
			// The empty body makes a concrete instance that carries this fixture's model, view,
			// year, data type and version.
			return new AbstractDispatchContext(m.modelId, view, year, dataType, version) {
			};
		}

		/**
		 * Builds the map distributionTaskProcess reads, keyed task_org_template, with every key
		 * pointing at the one record loaded by id. For example, keys(e21, r3, ta, tb) gives two
		 * keys that share r3. The org is used only in the key and is not checked against the
		 * record.
		 */
		Map<String, TaskDecomposeRecord> keys(long org, long record, long... templates) {
			TaskDecomposeRecord rec = TaskDecomposeService.getInstance().getTaskDecomposeRecord(new QFilter("id", QCP.equals, record), m.modelId).get(0);
			Map<String, TaskDecomposeRecord> map = new HashMap<>();
			for (long template : templates) {
				map.put(task + "_" + org + "_" + template, rec);
			}
			return map;
		}

		/**
		 * Inserts an approve bill on org for this fixture's year, version, data type and task list
		 * (as fsource), created by creator, with one template entry; returns the bill id.
		 */
		long bill(long org, long template, long creator) {
			long id = id();
			exec("insert into t_eb_approvebill(fid, fmodelid, fdim_period, fdim_version, fdim_datatype, feborgid, frptprocesstype, fsource, fcreaterid)"
					+ " values(?,?,?,?,?,?,?,?,?)", id, m.modelId, year, version, dataType, org, "1", taskList, creator);
			exec("insert into t_eb_approvebill_entryentity(fentryid, fid, fseq, ftempid) values(?,?,?,?)", id(), id, 0, template);
			return id;
		}
	}

	private static long id() {
		return DB.genGlobalLongId();
	}

	/**
	 * Runs raw SQL on the epm route with positional parameters.
	 */
	private static void exec(String sql, Object... params) {
		DB.execute(BgBaseConstant.epm, sql, params);
	}

	/**
	 * Writes one row per id with fseq following array order from 0. An empty array writes nothing,
	 * which is how r1 and r3 end up with no templates.
	 */
	private static void rows(String entry, long owner, long[] ids) {
		for (int i = 0; i < ids.length; i++) {
			exec("insert into t_eb_taskdecompose_entity_" + entry + "(fentryid, fid, fseq, ffbasedataid) values(?,?,?,?)", id(), owner, i, ids[i]);
		}
	}

	private static Set<Long> set(long... ids) {
		return Arrays.stream(ids).boxed().collect(Collectors.toSet());
	}

	/** The task's processes keyed "org_template". */
	private static Map<String, DynamicObject> processes(long task) {
		// Collectors.toMap throws on a duplicate key, so each assertion on this map also proves
		// there is at most one process per org and template.
		return Arrays.stream(BusinessDataServiceHelper.load("eb_taskprocess", "id", new QFilter("task", QCP.equals, task).toArray()))
				.collect(Collectors.toMap(p -> p.getLong("org") + "_" + p.getLong("template"), p -> p));
	}

	/**
	 * Collects one field from every row of an entry collection, such as executors.fbasedataid_id
	 * or entryentity.supervisor.
	 */
	private static Set<Long> users(DynamicObject obj, String entry, String field) {
		return obj.getDynamicObjectCollection(entry).stream().map(r -> r.getLong(field)).collect(Collectors.toSet());
	}

	@Test
	void readsDecompositionRecords() {
		Fx f = new Fx();
		Map<Long, TaskDecomposeRecord> records = s.getTaskDecomposeRecord(new QFilter("task", QCP.equals, f.task), m.modelId)
				.stream().collect(Collectors.toMap(TaskDecomposeRecord::getId, r -> r));
		assertEquals(set(f.r1, f.r2, f.r3), records.keySet());
		TaskDecomposeRecord r2 = records.get(f.r2);
		assertEquals(f.task, r2.getSubTaskId());
		assertEquals(e11, r2.getOrgId());
		assertEquals(view, r2.getOrgViewId());
		assertEquals(f.r1, r2.getParentDecomposeId());
		assertEquals(TaskDecomposeStatus.DECOMPOSED, r2.getStatus());
		assertEquals(set(f.ta), r2.getTemplateIds());
		assertEquals(set(f.u1, f.u2), r2.getExecutors());
		assertEquals(set(f.u2), r2.getSupervisors());
		// r2's root org is E2, the org of r1 at the top of its chain, while r2's own org is E11.
		assertEquals(Arrays.asList(m.modelId, f.u1, "Entity|E2|E11", e2, "E2"), Arrays.asList(r2.getModelId(), r2.getManagerId(),
				r2.getDecomposeOrgLongNumber(), r2.getDecomposeRootOrgId(), r2.getDecomposeRootOrgNumber()));
		assertEquals(0L, records.get(f.r1).getParentDecomposeId());
		// A record's own template set is read as stored; the task's templates are not filled in
		// here.
		assertTrue(records.get(f.r3).getTemplateIds().isEmpty());
	}

	@Test
	void deletesRecordsWithTheirDescendants() {
		Fx f = new Fx();
		Map<Long, Set<Long>> ids = new HashMap<>();
		ids.put(f.task, set(f.r1));
		// With false, only the descendants r2 and r3 are deleted and r1 stays; with true, as
		// below, r1 goes too.
		s.deleteToLinkDecomposeRecord(ids, false);
		assertTrue(s.existDecomposeRecord(null, f.task, e2));
		assertFalse(s.existDecomposeRecord(null, f.task, e11));
		assertFalse(s.existDecomposeRecord(null, f.task, e21));
		s.deleteToLinkDecomposeRecord(ids, true);
		assertFalse(s.existDecomposeRecord(null, f.task, null));
	}

	@Test
	void distributesRefreshesAndDeletesTaskProcesses() {
		Fx f = new Fx();
		Map<String, TaskDecomposeRecord> map = f.keys(e11, f.r2, f.ta);
		map.putAll(f.keys(e21, f.r3, f.ta, f.tb));
		// E2 is in the org list but has no key in the map, so processes are made only for the
		// three keyed pairs E11/TA, E21/TA and E21/TB.
		s.distributionTaskProcess(m.modelId, Collections.singleton(f.task), Arrays.asList(e2, e11, e21), map);
		Map<String, DynamicObject> p = processes(f.task);
		String p11 = e11 + "_" + f.ta, p21a = e21 + "_" + f.ta, p21b = e21 + "_" + f.tb;
		assertEquals(new HashSet<>(Arrays.asList(p11, p21a, p21b)), p.keySet());
		assertEquals("eb_templateentity", p.get(p11).getString("templatetype"));
		// Type code "2" gives bcm_templateentity, and TB's task seq 2 becomes its tempseq.
		assertEquals("bcm_templateentity", p.get(p21b).getString("templatetype"));
		assertEquals(2, p.get(p21b).getInt("tempseq"));
		assertEquals(BgTaskStateEnum.UNSTARTED.getNumber(), p.get(p11).getString("state"));
		assertEquals(view, p.get(p11).getLong("orgview"));
		// Executors and supervisors are copied from the record behind each key: r2 for E11 and r3
		// for E21.
		assertEquals(set(f.u1, f.u2), users(p.get(p11), "executors", "fbasedataid_id"));
		assertEquals(set(f.u2), users(p.get(p11), "entryentity", "supervisor"));
		assertEquals(set(f.u1), users(p.get(p21b), "entryentity", "supervisor"));

		// a refresh fills only what is empty, and adds no row
		p.get(p11).getDynamicObjectCollection("executors").clear();
		// Marked underway so that the removal below has to leave it in place.
		p.get(p21a).set("state", BgTaskStateEnum.UNDERWAY.getNumber());
		SaveServiceHelper.save(new DynamicObject[]{p.get(p11), p.get(p21a)});
		s.distributionTaskProcess(m.modelId, Collections.singleton(f.task), Arrays.asList(e11, e21), map);
		p = processes(f.task);
		assertEquals(3, p.size());
		assertEquals(set(f.u1, f.u2), users(p.get(p11), "executors", "fbasedataid_id"));

		// unstarted processes go with their template attachments; an underway one and other attachments stay
		for (DynamicObject process : p.values()) {
			exec("insert into t_eb_reportattachment(fid, ftaskproid, ftype) values(?,?,?)", id(), process.getLong("id"), "1");
		}
		long other = id();
		exec("insert into t_eb_reportattachment(fid, ftaskproid, ftype) values(?,?,?)", other, p.get(p11).getLong("id"), "2");
		Map<Long, Set<TemplateEntityDto>> dtoMap = new HashMap<>();
		dtoMap.put(f.task, new HashSet<>(Arrays.asList(new TemplateEntityDto(f.ta, e11), new TemplateEntityDto(f.ta, e21),
				new TemplateEntityDto(f.tb, e21))));
		// p11 and p21b are unstarted, so they go with their type 1 attachments. p21a is underway
		// and stays with its attachment, and p11's type 2 attachment is kept, which is why p11's
		// id still shows in the attachment query.
		s.deleteTaskProcess(Collections.singleton(f.task), dtoMap);
		Map<String, DynamicObject> left = processes(f.task);
		assertEquals(Collections.singleton(p21a), left.keySet());
		Set<Long> attachments = QueryServiceHelper.query("eb_reportattachment", "id,taskproid", new QFilter("taskproid", QCP.in,
				p.values().stream().map(d -> d.getLong("id")).collect(Collectors.toSet())).toArray())
				.stream().map(d -> d.getLong("taskproid")).collect(Collectors.toSet());
		assertEquals(set(left.get(p21a).getLong("id"), p.get(p11).getLong("id")), attachments);
	}

	@Test
	void buildsReportProcessRequestsAndRefusesWhereBillsExist() {
		Fx f = new Fx();
		Map<Long, Set<Long>> ids = new HashMap<>();
		ids.put(f.task, set(f.r1));
		// The third argument is the receiving org, null here. The single request covers r1 and
		// every record beneath it.
		List<BaseRptProcessRequest> requests = s.getBaseRptProcessRequest(f.ctx(), ids, null, true);
		assertEquals(1, requests.size());
		BaseRptProcessRequest request = requests.get(0);
		assertEquals(f.year, request.getYearId());
		// r2 has its own template, r1 and r3 take the task's
		assertEquals(new HashSet<>(Arrays.asList(new TemplateEntityDto(f.ta, e2), new TemplateEntityDto(f.tb, e2),
				new TemplateEntityDto(f.ta, e11), new TemplateEntityDto(f.ta, e21), new TemplateEntityDto(f.tb, e21))),
				new HashSet<>(request.getTemplateEntities()));
		// the receiving org is left out
		assertFalse(s.getBaseRptProcessRequest(f.ctx(), ids, e11, false).get(0).getTemplateEntities()
				.contains(new TemplateEntityDto(f.ta, e11)));

		// a bill on TB/E11 matches no requested pair; one on TB/E21 does
		f.bill(e11, f.tb, f.u1);
		// No exception here, because TB/E11 is not among the five requested pairs: r2 names TA
		// only.
		s.getBaseRptProcessRequest(f.ctx(), ids, null, true);
		f.bill(e21, f.tb, f.u1);
		assertThrows(KDBizException.class, () -> s.getBaseRptProcessRequest(f.ctx(), ids, null, true));
		// With the last flag false the bill check is off, so the same request still returns all
		// five pairs.
		assertEquals(5, s.getBaseRptProcessRequest(f.ctx(), ids, null, false).get(0).getTemplateEntities().size());
	}

	@Test
	void handsExecutorsAndBillsOverToAnotherUser() {
		Fx f = new Fx();
		long bill = f.bill(e2, f.ta, f.u1);
		long othersBill = f.bill(e2, f.tb, f.u2);
		// Only r1 lists u1 among its executors, so only r1 is returned and rewritten; r3 has u1
		// only as supervisor and manager.
		List<Long> updated = s.updateDecompose(set(f.u1), f.u3, Arrays.asList(f.r1, f.r3));
		assertEquals(Collections.singletonList(f.r1), updated);
		Map<Long, TaskDecomposeRecord> records = s.getTaskDecomposeRecord(new QFilter("task", QCP.equals, f.task), m.modelId)
				.stream().collect(Collectors.toMap(TaskDecomposeRecord::getId, r -> r));
		assertEquals(set(f.u3), records.get(f.r1).getExecutors());
		assertEquals(set(f.u2), records.get(f.r3).getExecutors());
		// r2 is not in the list passed, yet its manager u1 is replaced by u3.
		assertEquals(f.u3, QueryServiceHelper.queryOne("eb_taskdecompose_entity", "manager", new QFilter("id", QCP.equals, f.r2).toArray()).getLong("manager"));

		// Both bills are on E2, but only the one created by u1 moves to u3. It takes the company,
		// department and position from u3's entry whose fispartjob is false.
		s.updateApproveBill(updated, f.u3, set(f.u1));
		DynamicObject b = BusinessDataServiceHelper.loadSingle(bill, "eb_approvebill");
		assertEquals(f.u3, b.getLong("createrid"));
		assertEquals(f.company, b.getLong("createorgid"));
		assertEquals(f.dpt, b.getLong("department"));
		assertEquals(f.position, b.getLong("position"));
		assertEquals(f.u2, BusinessDataServiceHelper.loadSingle(othersBill, "eb_approvebill").getLong("createrid"));
	}

	@Test
	void answersTheReadOnlyQueries() {
		Fx f = new Fx();
		assertEquals(Collections.singletonMap(f.task, set(f.ta, f.tb)), s.getTaskTemplateMap(set(f.task)));
		// Keys take the form task_org. The empty key, "x" and the pair with an unknown task match
		// nothing, leaving only r2.
		assertEquals(Collections.singletonList(f.r2), s.queryDecomposeByTaskAndOrg(new HashSet<>(Arrays.asList(
				f.task + "_" + e11, "", "x", id() + "_" + e2))));
		// u1 manages r2 and r3, so its task list maps to their two task_org keys.
		assertEquals(Collections.singletonMap(f.taskList, new HashSet<>(Arrays.asList(f.task + "_" + e11, f.task + "_" + e21))),
				s.getUserManageTaskOrg(m.modelId, f.u1));
		// boss manages the root r1, which brings in E2 and both orgs beneath it.
		assertEquals(3, s.getUserManageTaskOrg(m.modelId, f.boss).get(f.taskList).size());
		// A user who manages no record gets null, not an empty map.
		assertNull(s.getUserManageTaskOrg(m.modelId, f.u3));
		// a sibling whose number begins with E21 is not beneath E21
		Fx g = new Fx();
		long e211 = id();
		g.record(e211, g.r1, "Entity|E2|E211", g.boss, new long[0], new long[0], new long[0]);
		assertEquals(new HashSet<>(Arrays.asList(g.task + "_" + e11, g.task + "_" + e21)), s.getUserManageTaskOrg(m.modelId, g.u1).get(g.taskList));
		// These are the orgs of the records below the root; the next query adds E2, the root's own
		// org.
		assertEquals(new HashSet<>(Arrays.asList("E11", "E21")), s.getTaskDecomposeDispatchOrgNumbers(set(f.task)));
		assertEquals(new HashSet<>(Arrays.asList("E2", "E11", "E21")), s.getCurTaskDecomposeOrgNumber(f.task));
		assertEquals(new HashSet<>(Arrays.asList("E11", "E21")), s.getTaskDecomposedOrgNumbers(f.task, f.r1));
		// With r1 as the first argument, E11 of its child counts, while E2 of r1 itself does not.
		assertTrue(s.existDecomposeRecord(f.r1, f.task, e11));
		assertFalse(s.existDecomposeRecord(f.r1, f.task, e2));
		// These are the records whose org is E2 or E11, namely r1 and r2, grouped by task.
		assertEquals(Collections.singletonMap(f.task, set(f.r1, f.r2)), s.getDispatchRelDecomposeIds(set(f.task), set(e2, e11)));
		Map<Long, Integer> seq = new HashMap<>();
		seq.put(f.ta, 1);
		seq.put(f.tb, 2);
		assertEquals(seq, s.getTaskTemplateSeq(f.task));
		assertEquals(set(f.ta), s.getCurDecomposeRecordRelTemplateIds(f.task, f.r2));
		assertEquals(set(f.ta, f.tb), s.getCurDecomposeRecordRelTemplateIds(f.task, f.r3));
		// Of TA and TB, only TA is named by a decomposition record (r2).
		assertEquals(set(f.ta), s.getDecomposeQuoteTemplateIds(set(f.ta, f.tb)));
		assertEquals(set(e2), s.getOtherRecordDecomposeOrgIds(f.task, f.r1));
		Set<Long> toOrgRecords = new HashSet<>();
		Map<Long, Set<Long>> ids = new HashMap<>();
		ids.put(f.task, set(f.r1));
		// Under r1 the orgs are E2, E11 and E21. The receiving org E11 is dropped, and r2, the
		// record on E11, is added to the set passed in.
		assertEquals(Collections.singletonMap(f.task, set(e2, e21)), s.getTaskDecomposedOrgIds(ids, e11, toOrgRecords));
		assertEquals(set(f.r2), toOrgRecords);
	}

	@Test
	void rewritesSupervisorsAndExecutorsOfProcesses() {
		Fx f = new Fx();
		Map<String, TaskDecomposeRecord> map = f.keys(e11, f.r2, f.ta, f.tb);
		map.putAll(f.keys(e21, f.r3, f.ta, f.tb));
		s.distributionTaskProcess(m.modelId, Collections.singleton(f.task), Arrays.asList(e11, e21), map);
		Map<Long, Map<Long, Set<Long>>> supervisors = new HashMap<>();
		supervisors.put(e21, Collections.singletonMap(f.tb, set(f.u3)));
		// E21 is listed, so its supervisors are rewritten per template: TB gets u3, and TA, which
		// is not named, ends with none. E11 is absent and keeps r2's u2.
		s.updateTaskProcessSupervisors(set(f.task), supervisors);
		Map<String, DynamicObject> p = processes(f.task);
		assertEquals(set(f.u3), users(p.get(e21 + "_" + f.tb), "entryentity", "supervisor"));
		assertTrue(users(p.get(e21 + "_" + f.ta), "entryentity", "supervisor").isEmpty());
		assertEquals(set(f.u2), users(p.get(e11 + "_" + f.ta), "entryentity", "supervisor"));

		// r2 (E11) names TA only: TA keeps its executors, TB is left with none; supervisors stay
		s.updateProcessRelUserOfLeafDeSelf(m.modelId, f.task, e11, true, false);
		p = processes(f.task);
		assertEquals(set(f.u1, f.u2), users(p.get(e11 + "_" + f.ta), "executors", "fbasedataid_id"));
		assertTrue(users(p.get(e11 + "_" + f.tb), "executors", "fbasedataid_id").isEmpty());
		assertEquals(set(f.u2), users(p.get(e11 + "_" + f.tb), "entryentity", "supervisor"));
	}

	@Test
	void dispatchesNewlyAddedTemplatesOnce() {
		Fx f = new Fx();
		s.distributionTaskProcess(m.modelId, Collections.singleton(f.task), Collections.singleton(e2), f.keys(e2, f.r1, f.ta));
		// Adds a process for each missing org and template of the records that name no templates:
		// E2/TB from r1, and E21/TA and E21/TB from r3.
		s.dispatchTaskAddTemplate(f.ctx(), set(f.task));
		Map<String, DynamicObject> p = processes(f.task);
		// r2 names its templates and is left alone; r1 (E2) and r3 (E21) get what they miss
		assertEquals(new HashSet<>(Arrays.asList(e2 + "_" + f.ta, e2 + "_" + f.tb, e21 + "_" + f.ta, e21 + "_" + f.tb)), p.keySet());
		DynamicObject added = p.get(e21 + "_" + f.tb);
		assertEquals("bcm_templateentity", added.getString("templatetype"));
		assertEquals(2, added.getInt("tempseq"));
		// The new E21/TB process takes r3's executors and supervisors.
		assertEquals(set(f.u2), users(added, "executors", "fbasedataid_id"));
		assertEquals(set(f.u1), users(added, "entryentity", "supervisor"));
		QFilter reportFilter = new QFilter("model", QCP.equals, m.modelId).and("year", QCP.equals, f.year);
		Set<String> reports = QueryServiceHelper.query("eb_reportprocess", "template,entity", reportFilter.toArray())
				.stream().map(d -> d.getLong("entity") + "_" + d.getLong("template")).collect(Collectors.toSet());
		// Report processes exist only for the three pairs this call added; E2/TA, made by
		// distributionTaskProcess, has none.
		assertEquals(new HashSet<>(Arrays.asList(e2 + "_" + f.tb, e21 + "_" + f.ta, e21 + "_" + f.tb)), reports);

		// A second run finds nothing missing, leaving four processes and three report processes.
		s.dispatchTaskAddTemplate(f.ctx(), set(f.task));
		assertEquals(4, processes(f.task).size());
		assertEquals(3, QueryServiceHelper.query("eb_reportprocess", "id", reportFilter.toArray()).size());
	}
}
