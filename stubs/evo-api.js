// Stand-in for the EVO gym-management API, for running the EVO sync without the real server.
// Serves the three GET paths that EvoIntegrationService calls, from the records in data/,
// filtered by branch and period and paged by take and skip, behind HTTP Basic credentials.
// Start: node stubs/evo-api.js [port] [user] [token]   (defaults: 8089 evo-user evo-token)
const http = require('http');
const fs = require('fs');
const path = require('path');

const [port = '8089', user = 'evo-user', token = 'evo-token'] = process.argv.slice(2);
const load = (name) => JSON.parse(fs.readFileSync(path.join(__dirname, 'data', name), 'utf8')).records;

// path -> records file, the query names of the period, the record's date and branch fields
const routes = {
  '/api/v2/sales': { file: 'sales.json', start: 'dateSaleStart', end: 'dateSaleEnd', date: 'saleDate', branch: 'idBranch' },
  '/api/v1/receivables': { file: 'receivables.json', start: 'registrationDateStart', end: 'registrationDateEnd', date: 'registrationDate', branch: 'idBranch' },
  '/api/v1/invoices/get-invoices': { file: 'invoices.json', start: 'issueDateStart', end: 'issueDateEnd', date: 'dataEmissao', branch: 'idFilial' },
};

const expected = 'Basic ' + Buffer.from(`${user}:${token}`).toString('base64');

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const route = routes[url.pathname];
  const send = (status, body) => {
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(body));
  };
  if (req.method !== 'GET' || !route) return send(404, { message: 'Not found' });
  if (req.headers.authorization !== expected) return send(401, { message: 'Invalid credentials' });

  const q = url.searchParams;
  const branch = q.get('idBranch');
  const start = q.get(route.start);
  const end = q.get(route.end);
  const take = parseInt(q.get('take') || '50', 10);
  const skip = parseInt(q.get('skip') || '0', 10);

  // Dates compare as yyyy-MM-dd text, both ends included
  const found = load(route.file).filter((r) => {
    const day = String(r[route.date]).slice(0, 10);
    return (!branch || String(r[route.branch]) === branch)
      && (!start || day >= start) && (!end || day <= end);
  });
  console.log(`${url.pathname} ${url.search} -> ${found.length} found`);
  send(200, found.slice(skip, skip + take));
}).listen(Number(port), '127.0.0.1', () => console.log(`EVO stand-in on http://127.0.0.1:${port}`));
